/*
 * Job of a coroutine scope, made with its parent's context: it ends by resuming the continuation
 * that waits for the scope. A failing child cancels it (childCancelled goes to cancelImpl).
 * cancelImpl ends the scope once: the waiting continuation resumes with the cause and true is
 * returned; once cancelled, it answers false.
 */
package app.coroutineinternal;

import app.coroutines.Continuation;
import app.coroutines.CoroutineContext;

public class ScopedCoroutine {
    protected final Continuation uCont;
    private boolean cancelled;

    public ScopedCoroutine(CoroutineContext parentContext, Continuation uCont) {
        this.uCont = uCont;
    }

    public boolean childCancelled(Throwable cause) {
        return cancelImpl(cause);
    }

    public boolean cancelImpl(Throwable cause) {
        synchronized (this) {
            if (cancelled) {
                return false;
            }
            cancelled = true;
        }
        uCont.resumeWith(cause);
        return true;
    }
}
