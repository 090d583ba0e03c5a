/*
 * A stream of values for collectors.
 */
package app.flowapi;

public interface Flow {
}
