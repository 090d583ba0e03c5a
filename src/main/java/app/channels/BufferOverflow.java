/*
 * What a full buffer does with a new value: the sender waits, or the oldest value is dropped.
 */
package app.channels;

public enum BufferOverflow {
    SUSPEND,
    DROP_OLDEST
}
