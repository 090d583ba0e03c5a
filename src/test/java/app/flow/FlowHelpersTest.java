/*
 * J39: the app/flow helpers: CounterStateFlow counts, FuseDefaults fills masked defaults and
 * refuses a handler, SendingCollector forwards, ExceptionContext delegates, CatchingJob treats a
 * child's ChildCancelledException as handled.
 */
package app.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.channels.BufferOverflow;
import app.core.Unit;
import app.coroutines.Continuation;
import app.coroutines.CoroutineContext;
import app.coroutines.EmptyCoroutineContext;
import app.intrinsics.CoroutineIntrinsics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FlowHelpersTest {

    private static final CoroutineContext EMPTY = EmptyCoroutineContext.INSTANCE;

    @Test
    public void counterStateFlowStartsAtItsValueAndAddsDeltas() {
        CounterStateFlow counter = new CounterStateFlow(5);
        assertEquals(Integer.valueOf(5), counter.getValue());
        // Worked numbers: 5 plus 2 gives 7 and incrementBy reports true; 7 minus 10 then gives -3.
        assertTrue(counter.incrementBy(2));
        counter.incrementBy(-10);
        assertEquals(Integer.valueOf(-3), counter.getValue());
    }

    @Test
    public void fuseDefaultsReplacesMaskedArgumentsAndRefusesAHandler() {
        // The flow writes what fuse receives into these slots, so each call can be checked after
        // it returns.
        Object[] got = new Object[3];
        FusibleFlow flow = (context, capacity, overflow) -> {
            got[0] = context;
            got[1] = capacity;
            got[2] = overflow;
            return null;
        };
        CoroutineContext given = new ExceptionContext(new RuntimeException(), EMPTY);
        // Mask 6 is binary 110: bits 1 and 2 swap capacity 8 and DROP_OLDEST for -3 and SUSPEND,
        // while bit 0 is clear, so the context passes as given.
        FusibleFlow.FuseDefaults.fuseWithDefaults(flow, given, 8, BufferOverflow.DROP_OLDEST, 6, null);
        assertArrayEquals(new Object[]{given, -3, BufferOverflow.SUSPEND}, got);
        // Mask 1 sets only bit 0, so the context becomes EmptyCoroutineContext and capacity and
        // overflow pass unchanged.
        FusibleFlow.FuseDefaults.fuseWithDefaults(flow, given, 8, BufferOverflow.DROP_OLDEST, 1, null);
        assertArrayEquals(new Object[]{EMPTY, 8, BufferOverflow.DROP_OLDEST}, got);
        // Cleared so the check below shows fuse is never reached when the last argument is not
        // null.
        got[0] = null;
        assertThrows(UnsupportedOperationException.class, () -> FusibleFlow.FuseDefaults
                .fuseWithDefaults(flow, given, 8, BufferOverflow.DROP_OLDEST, 0, new Object()));
        assertNull(got[0]);
    }

    @Test
    public void sendingCollectorPassesOnlyTheSuspendedMarkerThrough() {
        Object suspended = CoroutineIntrinsics.getCoroutineSuspended();
        List<Object> sent = new ArrayList<>();
        // A one-slot array lets the test change what send returns after the lambda is built.
        Object[] answer = {suspended};
        SendingCollector collector = new SendingCollector((element, continuation) -> {
            sent.add(element);
            return answer[0];
        });
        // When send returns the suspended marker, emit returns it unchanged.
        assertSame(suspended, collector.emit("a", EmptyContinuation.instance));
        answer[0] = "sent";
        // Any other result from send becomes Unit.INSTANCE.
        assertSame(Unit.INSTANCE, collector.emit("b", EmptyContinuation.instance));
        // Both elements reach send, whatever result it gives.
        assertEquals(List.of("a", "b"), sent);
    }

    @Test
    public void exceptionContextForwardsToItsDelegate() {
        CoroutineContext other = new ExceptionContext(new RuntimeException(), EMPTY);
        ExceptionContext context = new ExceptionContext(new IllegalStateException(), EMPTY);
        // A fresh key that no context holds.
        CoroutineContext.Key key = new CoroutineContext.Key() {
        };
        // minusKey answers with the delegate's result, EMPTY for this key.
        assertSame(EMPTY, context.minusKey(key));
        // Adding another context gives that same context back.
        assertSame(other, context.plus(other));
    }

    @Test
    public void catchingJobHandlesChildCancellationAndIsCancelledByOtherCauses() {
        List<Object> resumed = new ArrayList<>();
        // Records every result the job resumes this continuation with.
        CatchingJob job = new CatchingJob(EMPTY, new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return EMPTY;
            }

            @Override
            public void resumeWith(Object result) {
                resumed.add(result);
            }
        });
        // A ChildCancelledException counts as handled: the call returns true and nothing is
        // resumed.
        assertTrue(job.childCancelled(new ChildCancelledException()));
        assertTrue(resumed.isEmpty());
        IllegalStateException failure = new IllegalStateException();
        // Any other cause also returns true, and the continuation is resumed with that failure
        // object itself.
        assertTrue(job.childCancelled(failure));
        assertEquals(List.of(failure), resumed);
    }
}
