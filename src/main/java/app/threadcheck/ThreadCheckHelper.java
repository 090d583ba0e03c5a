/*
 * Thread checks. enable adds StrictMode's thread checks (disk and network use and slow calls on the
 * calling thread, normally the main one) to the current thread policy; each finding is logged.
 */
package app.threadcheck;

import android.os.StrictMode;

public final class ThreadCheckHelper {

    private ThreadCheckHelper() {
    }

    public static void enable() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
                .detectAll().penaltyLog().build());
    }
}
