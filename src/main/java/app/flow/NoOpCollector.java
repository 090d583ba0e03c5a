/*
 * Collector singleton that ignores every emitted value and returns Unit at once, so it never
 * suspends.
 */
package app.flow;

import app.core.Unit;
import app.coroutines.Continuation;
import app.flowapi.FlowCollector;

public final class NoOpCollector implements FlowCollector {
    public static final NoOpCollector instance = new NoOpCollector();

    private NoOpCollector() {
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
