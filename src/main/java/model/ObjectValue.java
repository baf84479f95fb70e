/*
 * Keeps a document's field values in a private map of its own, so a caller's map can change later
 * without affecting it.
 */
package model;

import java.util.HashMap;
import java.util.Map;

import value.Value;

/**
 * The fields of a document, by name.
 */
public final class ObjectValue {

    private final Map<String, Value> fields;

    public ObjectValue(Map<String, Value> fields) {
        // The given map is copied and must not be null.
        this.fields = new HashMap<>(fields);
    }

    public Value get(String field) {
        return fields.get(field);
    }

    public void setAll(Map<String, Value> data) {
        // Fields with the same name are replaced, and the others stay.
        fields.putAll(data);
    }

    @Override
    public ObjectValue clone() {
        // The new map holds the same Value objects, so the Values themselves are shared.
        return new ObjectValue(fields);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectValue && ((ObjectValue) o).fields.equals(fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }

    @Override
    public String toString() {
        return fields.toString();
    }

}
