// Stand-in for the Firebase Realtime Database, working on the in-memory tree of com.google.firebase.Backend.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    /** The tree lives in memory, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }
}
