/*
 * Log switch of the ads side. Off by default; the game turns it on (runUserFirst "is_test"). When
 * on, every form writes to android.util.Log: d/debug/log at debug level, i/info at info level,
 * e/error at error level, and dump writes an object as text.
 */
package app.ads;

import android.util.Log;

public final class AdLog {

    private static volatile boolean enabled = false;

    private AdLog() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void dump(String tag, Object object) {
        d(tag, String.valueOf(object));
    }
}
