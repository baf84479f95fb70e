// Stand-in for Firestore's CollectionReference.
package com.google.firebase.firestore;

import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id);
    }

    public DocumentReference document() {
        // These IDs are 20 hex characters, while Firestore uses letters and digits.
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }
}
