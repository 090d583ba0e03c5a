/*
 * What a full buffer does with a new value: the sender waits, the oldest value is dropped, or the
 * new value is dropped.
 */
package app.channels;

public enum BufferOverflow {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST
}
