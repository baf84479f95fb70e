// Stand-in for Firestore's settings.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    public static final class Builder {
        /**
         * The flag is dropped, while Firestore's builder keeps it in the built settings.
         */
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
