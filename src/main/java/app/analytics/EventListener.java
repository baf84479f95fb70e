/*
 * One-method callback for an analytics event's name and its parameter Bundle.
 */
package app.analytics;

import android.os.Bundle;

/**
 * Receives the app's analytics events.
 */
public interface EventListener {

    void onEvent(String name, Bundle params);

}
