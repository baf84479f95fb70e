/*
 * Passes each event received through the listener callback straight to the analytics connector
 * supplied at construction, with no filtering, batching or parameter changes.
 */
package app.analytics;

import android.os.Bundle;
import com.google.firebase.analytics.connector.AnalyticsConnector;

public class EventForwarder implements EventListener {
    private final AnalyticsConnector logger;

    public EventForwarder(AnalyticsConnector logger) {
        this.logger = logger;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        // Forward the event under the "clx" origin
        logger.logEvent("clx", name, params);
    }
}
