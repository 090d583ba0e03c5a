/*
 * Scoped coroutine that treats a child failing with ChildCancelledException as handled and returns
 * true without cancelling itself; any other cause goes to cancelImpl.
 */
package app.flow;

import app.coroutineinternal.ScopedCoroutine;
import app.coroutines.Continuation;
import app.coroutines.CoroutineContext;

final class CatchingJob extends ScopedCoroutine {

    public CatchingJob(CoroutineContext parentContext, Continuation uCont) {
        super(parentContext, uCont);
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        if (cause instanceof ChildCancelledException) {
            return true;
        } else {
            return cancelImpl(cause);
        }
    }
}
