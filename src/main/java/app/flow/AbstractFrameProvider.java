/*
 * Declares two hooks: matches tests a throwable, and toFrames turns it into Continuation frames.
 */
package app.flow;

import app.coroutines.Continuation;

public abstract class AbstractFrameProvider {
    public abstract boolean matches(Object throwable);

    public abstract Continuation[] toFrames(Object throwable);
}
