// Stand-in for FirebaseApp. No Firebase component is registered here, so get() finds none, as the
// real component runtime answers for an interface that no library provides.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }

    public <T> T get(Class<T> type) {
        return null;
    }
}
