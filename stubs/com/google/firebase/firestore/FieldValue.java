// Stand-in for Firestore's FieldValue sentinels, resolved when a document is written.
package com.google.firebase.firestore;

public final class FieldValue {
    static final FieldValue DELETE = new FieldValue(), TIMESTAMP = new FieldValue();

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return TIMESTAMP;
    }
}
