// Stand-in for Firestore's DocumentSnapshot.
package com.google.firebase.firestore;

import com.google.firebase.Beans;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference ref;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return ref.getId();
    }

    public DocumentReference getReference() {
        return ref;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }

    /** A dotted field path reaches into nested maps. */
    public Object get(String field) {
        Object v = data;
        // A malformed path such as "a..b" is not rejected: its pieces are simply looked up,
        // whereas Firestore throws IllegalArgumentException.
        for (String k : field.split("\\.")) v = v instanceof Map ? ((Map<?, ?>) v).get(k) : null;
        return v;
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public <T> T toObject(Class<T> type) {
        return data == null ? null : (T) Beans.fromPlain(data, type);
    }
}
