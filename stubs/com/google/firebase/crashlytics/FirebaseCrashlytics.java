// Stand-in for Firebase Crashlytics: recorded exceptions are kept in memory and logged; nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    public final List<Throwable> recorded = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable t) {
        recorded.add(t);
        Log.w("Crashlytics", "recorded", t);
    }
}
