// Stand-in for Firebase Analytics: events, user properties and screens are logged; nothing is sent.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The params bundle is ignored; only the event name is logged.
     */
    public void logEvent(String name, Bundle params) {
        Log.d("Analytics", name);
    }

    public void setUserProperty(String name, String value) {
        Log.d("Analytics", name + "=" + value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d("Analytics", "screen_view:" + screenName);
    }
}
