/*
 * A suspended computation waiting to go on: it runs in a context and is resumed with a result.
 */
package app.coroutines;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
