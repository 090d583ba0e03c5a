/*
 * Cancellation of a child of a flow's scope, which the scope treats as handled.
 */
package app.flow;

import java.util.concurrent.CancellationException;

public final class ChildCancelledException extends CancellationException {
    public ChildCancelledException() {
        super("Child of the flow's scope was cancelled");
    }
}
