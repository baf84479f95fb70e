package app.analytics;

import android.os.Bundle;
import ba.EventLogger;

/**
 * Each listener event is passed straight to the logger; the name and params reach it as given.
 */
public class EventForwarder implements EventListener {
    private final EventLogger logger;

    public EventForwarder(EventLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        // Forward the event under the "clx" origin
        logger.logEvent("clx", name, params);
    }
}
