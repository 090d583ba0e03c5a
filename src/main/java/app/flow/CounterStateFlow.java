/*
 * Integer state flow built on a BufferedSharedFlow whose last replayed value is the current count.
 */
package app.flow;

import app.channels.BufferOverflow;
import app.flowapi.BufferedSharedFlow;
import app.flowapi.StateFlow;

final class CounterStateFlow extends BufferedSharedFlow implements StateFlow {
    public CounterStateFlow(int initialValue) {
        super(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
        // Seeding the replay slot here gives getValue a last value to read.
        tryEmit(initialValue);
    }

    @Override
    public Integer getValue() {
        synchronized(this) {
            return ((Number)this.getLastReplayed()).intValue();
        }
    }

    public final boolean incrementBy(int delta) {
        synchronized(this) {
            // The read and the emit happen under one lock, so two concurrent increments cannot
            // both start from the same old value. For example, value 5 with incrementBy(2) emits
            // 7.
            return this.tryEmit(((Number)this.getLastReplayed()).intValue() + delta);
        }
    }
}
