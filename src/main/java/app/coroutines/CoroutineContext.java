/*
 * A set of elements, each found by its key, that a coroutine runs with. Contexts fold over their
 * elements, drop an element by key and combine with another context.
 */
package app.coroutines;

import app.functions.Function2;

public interface CoroutineContext {
    Object fold(Object initial, Function2 operation);

    Element get(Key key);

    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext context);

    /** One element of a context, itself a context holding just that element. */
    interface Element extends CoroutineContext {
    }

    /** Identifies one kind of element in a context. */
    interface Key {
    }
}
