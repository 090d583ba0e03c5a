/*
 * Holds one object, possibly null, as a serializable ValueSource; getValue returns it unchanged,
 * and toString yields "null" for a null value.
 */
package app.value;

import java.io.Serializable;

public final class ValueHolder implements ValueSource, Serializable {
    private final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
