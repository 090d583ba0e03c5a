/*
 * Log of the guild service side, under the SDK's debugging switch (see util.AppLogger): verbose and
 * info lines only while it is on; exceptions are always written.
 */
package app.common;

import android.util.Log;

import util.AppLogger;

public final class LogUtil {
    private static final String TAG = "GuildSDK";

    private LogUtil() {
    }

    public static boolean isLogEnabled() {
        return AppLogger.isEnabled();
    }

    public static void logVerbose(String msg) {
        if (isLogEnabled()) {
            Log.v(TAG, msg);
        }
    }

    public static void verbose(String msg) {
        logVerbose(msg);
    }

    public static void logInfo(String msg) {
        if (isLogEnabled()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        logInfo(msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
