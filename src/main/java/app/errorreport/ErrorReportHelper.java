/*
 * Error reports. enable adds StrictMode's VM checks (leaked closeables, cursors, registrations and
 * the like) to the current VM policy; each error found is logged.
 */
package app.errorreport;

import android.os.StrictMode;

public final class ErrorReportHelper {

    private ErrorReportHelper() {
    }

    public static void enable() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy())
                .detectAll().penaltyLog().build());
    }
}
