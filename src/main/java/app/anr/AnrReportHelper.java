/*
 * ANR reports. enable watches the main looper's message dispatch and logs every message that held
 * the main thread for five seconds or more, the time after which Android reports an ANR.
 */
package app.anr;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public final class AnrReportHelper {

    private static final long ANR_MILLIS = 5000;
    private static boolean enabled;
    private static long dispatchStart;

    private AnrReportHelper() {
    }

    public static synchronized void enable() {
        if (enabled) {
            return;
        }
        enabled = true;
        Looper.getMainLooper().setMessageLogging(line -> {
            if (line.startsWith(">>>>> Dispatching")) {
                dispatchStart = SystemClock.uptimeMillis();
            } else if (line.startsWith("<<<<< Finished")) {
                long held = SystemClock.uptimeMillis() - dispatchStart;
                if (held >= ANR_MILLIS) {
                    Log.w("AnrReportHelper", "Main thread held " + held + " ms by " + line);
                }
            }
        });
    }
}
