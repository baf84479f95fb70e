// Stand-in for the Realtime Database's DataSnapshot.
package com.google.firebase.database;

import com.google.firebase.Beans;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public <T> T getValue(Class<T> type) {
        return (T) Beans.fromPlain(value, type);
    }
}
