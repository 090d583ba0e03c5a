/*
 * The guild SDK's log switch and its plain log: log() writes only while debugging is on, errors
 * are always written.
 */
package util;

import android.util.Log;

public final class AppLogger {
    static final String TAG = "GuildSDK";
    private static volatile boolean debug = false;

    private AppLogger() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isEnabled() {
        return debug;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
