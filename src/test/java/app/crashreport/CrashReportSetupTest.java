/*
 * J38: registerReports switches nothing on before the Facebook SDK started; once it has, a crash
 * is recorded once by the core's handler and handed on to the handler installed before.
 */
package app.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.StrictMode;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportSetupTest {

    @Test
    public void registerReportsRecordsCrashesOnlyOnceTheSdkStarted() {
        // The default handler and both StrictMode policies are process-wide, so they are saved
        // here and put back in finally to leave other tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        List<Throwable> handedOn = new ArrayList<>();
        // Plays the handler installed before registration and only collects what it is handed.
        Thread.UncaughtExceptionHandler previous = (thread, e) -> handedOn.add(e);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        try {
            // Given null instead of a context, the test expects registerReports to leave the
            // handler and thread policy as they were.
            FacebookSdk.sdkInitialize(null);
            CrashReportSetup.registerReports();
            assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
            // The policies are compared through their text.
            assertEquals(threadPolicy.toString(), StrictMode.getThreadPolicy().toString());

            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
            CrashReportSetup.registerReports();
            // Registered twice, yet the count below expects one record, so a repeated call must
            // not add a second recording handler.
            CrashReportSetup.registerReports();
            RuntimeException crash = new RuntimeException("crash");
            // Calls the handler directly instead of throwing, so the test thread goes on to the
            // checks.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
            // Matches by identity, counting only records that carry this exact exception.
            assertEquals(1, ShadowLog.getLogsForTag("CrashReporterCore").stream()
                    .filter(log -> log.throwable == crash).count());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            StrictMode.setThreadPolicy(threadPolicy);
            StrictMode.setVmPolicy(vmPolicy);
        }
    }
}
