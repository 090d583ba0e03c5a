/*
 * Core of crash reporting. enable installs a default uncaught-exception handler that records each
 * crash in the log and then hands it on to the handler installed before it.
 */
package app.crashhandler;

import android.util.Log;

public final class CrashReporterCore {

    public static final CrashReporterCore instance = new CrashReporterCore();

    private boolean enabled;

    private CrashReporterCore() {
    }

    public synchronized void enable() {
        if (enabled) {
            return;
        }
        enabled = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("CrashReporterCore", "Crash in thread " + thread.getName(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
