/*
 * Ticks the chat connection's callback on a timer thread: after a delay, then every period, until
 * stopped.
 */
package connection;

import java.util.Timer;
import java.util.TimerTask;

public class Heartbeat {

    public interface HeartbeatCallback {
        void onTick();
    }

    private HeartbeatCallback callback;
    /**
     * Null while stopped; start always cancels the old timer first, so one Heartbeat never runs
     * two schedules.
     */
    private Timer timer;

    public void setCallback(HeartbeatCallback callback) {
        this.callback = callback;
    }

    public synchronized void start(long delay, long period) {
        stop();
        // A daemon thread, so the timer never holds the process open.
        timer = new Timer("guild-heartbeat", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The callback is read at each tick, so a later setCallback applies from the next
                // tick, and null just skips ticks.
                if (callback != null) {
                    callback.onTick();
                }
            }
        }, delay, period);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
