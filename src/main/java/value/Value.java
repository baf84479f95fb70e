/*
 * Wraps any object, null included, as a field value; equality, hash and text all follow the
 * wrapped object.
 */
package value;

import java.util.Objects;

/**
 * One field value of a document.
 */
public final class Value {

    private final Object object;

    public Value(Object object) {
        this.object = object;
    }

    public Object get() {
        return object;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && Objects.equals(((Value) o).object, object);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(object);
    }

    @Override
    public String toString() {
        // A null object prints as "null".
        return String.valueOf(object);
    }

}
