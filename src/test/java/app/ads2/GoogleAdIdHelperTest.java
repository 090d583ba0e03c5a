/*
 * J37: the ad id reaches the callback on the calling thread off the main looper, and on the main
 * thread through the AsyncTask when called there; both times it is the provider's id.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import adid.AdIdProvider;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric runs the test on the main looper's thread and advances that looper only when idle()
 * is called.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAdIdHelperTest {

    @Test
    public void fetchAdIdCallsBackOnTheRightThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The expected id, asked of the provider directly.
        String providerId = AdIdProvider.getInstance().getAdId(context);
        AtomicReference<String> offMain = new AtomicReference<>();
        AtomicReference<Thread> offMainThread = new AtomicReference<>();
        Thread worker = new Thread(() -> GoogleAdIdHelper.fetchAdId(context, id -> {
            offMain.set(id);
            offMainThread.set(Thread.currentThread());
        }));
        worker.start();
        // Waits at most five seconds; if the callback never comes, the assertions below fail
        // rather than hang.
        worker.join(5000);
        assertEquals(providerId, offMain.get());
        assertSame(worker, offMainThread.get());

        AtomicReference<String> onMain = new AtomicReference<>();
        AtomicReference<Thread> onMainThread = new AtomicReference<>();
        GoogleAdIdHelper.fetchAdId(context, id -> {
            onMain.set(id);
            onMainThread.set(Thread.currentThread());
        });
        // Still null right after the call: on the main thread the id is delivered later, not
        // inside fetchAdId.
        assertNull(onMain.get());
        // Up to 500 rounds of 10 ms, about five seconds: sleeping lets the background work finish,
        // idle() runs what it posted to the main looper, and the loop stops once the id arrives.
        for (int i = 0; i < 500 && onMain.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(providerId, onMain.get());
        assertSame(Looper.getMainLooper().getThread(), onMainThread.get());
    }
}
