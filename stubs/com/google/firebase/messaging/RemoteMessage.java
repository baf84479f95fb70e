// Stand-in for Firebase Cloud Messaging's RemoteMessage: its data are the Bundle's strings.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Firebase leaves out its reserved keys, such as from and google.*; here every string
        // entry is kept.
        for (String k : bundle.keySet()) if (bundle.get(k) instanceof String) data.put(k, bundle.getString(k));
        return data;
    }
}
