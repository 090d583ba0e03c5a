/*
 * Flow that can merge a new context, buffer capacity and overflow policy into itself through fuse;
 * FuseDefaults supplies a default-argument entry point.
 */
package app.flow;

import app.channels.BufferOverflow;
import app.coroutines.CoroutineContext;
import app.coroutines.EmptyCoroutineContext;
import app.flowapi.Flow;

public interface FusibleFlow extends Flow {
    Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

    abstract class FuseDefaults {
        // each set bit of defaultsMask replaces the matching argument with its default
        public static Flow fuseWithDefaults(FusibleFlow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int defaultsMask, Object handler) {
            // Any non-null handler is rejected with UnsupportedOperationException before any
            // argument is touched.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            } else {
                if ((defaultsMask & 1) != 0) {
                    context = EmptyCoroutineContext.INSTANCE;
                }

                if ((defaultsMask & 2) != 0) {
                    // -3 is passed through as the default capacity. For example, mask 6 keeps the
                    // given context but uses capacity -3 and SUSPEND.
                    capacity = -3;
                }

                if ((defaultsMask & 4) != 0) {
                    onBufferOverflow = BufferOverflow.SUSPEND;
                }

                return flow.fuse(context, capacity, onBufferOverflow);
            }
        }
    }
}
