// Stand-in for Firebase's Kotlin extensions (Firebase.app).
package com.google.firebase;

public final class FirebaseKt {
    public static FirebaseApp getApp(Firebase firebase) {
        return FirebaseApp.INSTANCE;
    }
}
