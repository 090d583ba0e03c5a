/*
 * Pairs a Throwable with a CoroutineContext. Every context operation is forwarded unchanged to the
 * delegate, so the wrapper behaves like the delegate while still exposing cause to whoever holds
 * it.
 */
package app.flow;

import app.coroutines.CoroutineContext;
import app.functions.Function2;

public final class ExceptionContext implements CoroutineContext {
    public final Throwable cause;
    private final CoroutineContext delegate;

    public ExceptionContext(Throwable cause, CoroutineContext delegate) {
        this.cause = cause;
        this.delegate = delegate;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public Element get(Key key) {
        return delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // Returns the delegate's own result, so the returned context no longer carries cause.
        return delegate.plus(context);
    }
}
