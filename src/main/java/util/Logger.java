/*
 * Log of the guild chat side: debug and verbose lines only while the SDK's debugging is on (see
 * AppLogger), error lines always.
 */
package util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String msg) {
        if (AppLogger.isEnabled()) {
            Log.d(AppLogger.TAG, msg);
        }
    }

    public static void verbose(String msg) {
        if (AppLogger.isEnabled()) {
            Log.v(AppLogger.TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(AppLogger.TAG, msg);
    }

    public static void error(String msg) {
        e(msg);
    }
}
