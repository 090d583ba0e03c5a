/*
 * Crash analysis. enable installs a default uncaught-exception handler that logs where a crash
 * started (the root cause and the frame that threw it) and then hands the crash on.
 */
package app.crashreport;

import android.util.Log;

final class CrashAnalyzer {

    private static boolean enabled;

    private CrashAnalyzer() {
    }

    static synchronized void enable() {
        if (enabled) {
            return;
        }
        enabled = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Throwable root = e;
            while (root.getCause() != null && root.getCause() != root) {
                root = root.getCause();
            }
            StackTraceElement[] frames = root.getStackTrace();
            Log.w("CrashAnalyzer", "Root cause " + root + (frames.length > 0 ? " at " + frames[0] : ""));
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
