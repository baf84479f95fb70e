package com.talmelio.services;

import static com.talmelio.services.MessagingServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.firebase.Backend;

import endpoints.EndpointServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.puzzle.util.PuzzleKeys;

/** The background service's actions, as the screens start them. */
@RunWith(RobolectricTestRunner.class)
public class TalkServiceTest {
    private static final String STATS = "accounts/" + Backend.UID + "/stats/gamestats";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.signedIn = true;
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
    }

    /** Runs the service on the intent that the last call started. */
    private void runStarted() {
        Robolectric.buildService(TalkService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void theDaysFirstMagicKeyCostsOne() throws Exception {
        Backend.firestore("{\"" + STATS + "\": {\"mk\": 10, \"ks\": " + PuzzleKeys.yesterdayKey() + "3}}");
        TalkService.addKeys(app, -1);
        runStarted();

        await(() -> ((Number) Backend.docs.get(STATS).get("mk")).intValue() == 9);
        assertEquals(PuzzleKeys.todayKey() + "0", String.valueOf(Backend.docs.get(STATS).get("ks")));
    }

    @Test
    public void aReviewIsSentForItsCrossword() throws Exception {
        TalkService.submitReview(app, 12, 4, "\u09ad\u09be\u09b2\u09cb");
        runStarted();

        await(() -> Backend.docs.containsKey("reviews/12/users/" + Backend.UID));
        Map<String, Object> review = Backend.docs.get("reviews/12/users/" + Backend.UID);
        assertEquals(4, ((Number) review.get("ratenum")).intValue());
        assertEquals("\u09ad\u09be\u09b2\u09cb", review.get("ratetxt"));
    }
}
