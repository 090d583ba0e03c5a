/*
 * Holds one shared zero-length Continuation array for code that needs an empty frame list.
 */
package app.flow;

import app.coroutines.Continuation;

public abstract class EmptyFrameHolder {
    public static final Continuation[] empty = {};
}
