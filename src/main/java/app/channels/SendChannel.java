/*
 * The sending side of a channel; send answers the suspended marker while it has to wait.
 */
package app.channels;

import app.coroutines.Continuation;

public interface SendChannel {
    Object send(Object element, Continuation continuation);
}
