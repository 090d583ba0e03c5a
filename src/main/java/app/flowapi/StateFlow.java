/*
 * A flow that always has a current value.
 */
package app.flowapi;

public interface StateFlow extends Flow {
    Object getValue();
}
