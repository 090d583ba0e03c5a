/*
 * Shared flow with a replay buffer: tryEmit keeps the last `replay` values, dropping the oldest,
 * and getLastReplayed reads the newest of them (null while none is kept). The extra buffer and the
 * overflow policy are for values still waiting for slow collectors; this flow has no collectors,
 * so an emit never waits and always succeeds.
 */
package app.flowapi;

import app.channels.BufferOverflow;

import java.util.ArrayDeque;

public class BufferedSharedFlow implements Flow {
    private final int replay;
    private final ArrayDeque<Object> replayBuffer = new ArrayDeque<>();

    public BufferedSharedFlow(int replay, int extraBufferCapacity, BufferOverflow onBufferOverflow) {
        this.replay = replay;
    }

    public synchronized boolean tryEmit(Object value) {
        if (replay > 0) {
            replayBuffer.addLast(value);
            if (replayBuffer.size() > replay) {
                replayBuffer.removeFirst();
            }
        }
        return true;
    }

    protected synchronized Object getLastReplayed() {
        return replayBuffer.peekLast();
    }
}
