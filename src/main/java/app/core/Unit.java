/*
 * The one value of a call that has nothing to return.
 */
package app.core;

public enum Unit {
    INSTANCE
}
