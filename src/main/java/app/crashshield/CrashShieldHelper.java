/*
 * Crash shield. enable installs a default uncaught-exception handler that keeps a crash on a
 * background thread from ending the app: it logs the crash and lets only that thread end. A crash
 * on the main thread is handed on.
 */
package app.crashshield;

import android.os.Looper;
import android.util.Log;

public final class CrashShieldHelper {

    private static boolean enabled;

    private CrashShieldHelper() {
    }

    public static synchronized void enable() {
        if (enabled) {
            return;
        }
        enabled = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (thread != Looper.getMainLooper().getThread()) {
                Log.e("CrashShieldHelper", "Shielded crash in thread " + thread.getName(), e);
            } else if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
