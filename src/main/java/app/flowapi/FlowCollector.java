/*
 * Receives the values of a flow one by one; emit may answer the suspended marker.
 */
package app.flowapi;

import app.coroutines.Continuation;

public interface FlowCollector {
    Object emit(Object value, Continuation continuation);
}
