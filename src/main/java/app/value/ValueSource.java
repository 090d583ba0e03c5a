/*
 * Single-method abstraction for anything that supplies a value as an Object.
 */
package app.value;

public interface ValueSource {
    Object getValue();
}
