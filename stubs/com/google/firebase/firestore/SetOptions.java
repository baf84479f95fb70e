// Stand-in for Firestore's SetOptions (merge is the one option the app uses).
package com.google.firebase.firestore;

public final class SetOptions {
    public static SetOptions merge() {
        return new SetOptions();
    }
}
