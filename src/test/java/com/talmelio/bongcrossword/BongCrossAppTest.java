/*
 * Runs the application's onCreate a second time and checks what it does. It must keep a reminder
 * hour already chosen and subscribe the messaging topics. It must remove a cached puzzle from 9
 * days ago and an account game dated 20 days ago, while keeping a game from 3 days ago. The
 * cleanup finishes asynchronously, so the test polls before asserting.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.Backend;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talmelio.v3.worker.CrosswordCleanupWorkerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.cache.CacheManager;
import app.puzzle.util.AppSettings;

/** What every process start does before the first screen. */
@RunWith(RobolectricTestRunner.class)
public class BongCrossAppTest {

    @Test
    public void startSubscribesTopicsCleansUpAndKeepsTheChosenReminder() throws Exception {
        BongCrossApp app = (BongCrossApp) RuntimeEnvironment.getApplication();
        // Before the second start, the setting already holds 7, left by the start the test runner
        // performed.
        assertEquals(7, AppSettings.getInstance().getInt(app, "remind_timing", -1));

        // The next process start: the chosen hour stays, topics are subscribed, old puzzles and
        // the account's daily-challenge games of 14+ days ago go.
        AppSettings.getInstance().putInt(app, "remind_timing", 21);
        CrosswordCleanupWorkerTest.put("old", CrosswordCleanupWorkerTest.daysAgo(9), "CRS");
        Backend.signedIn = true;
        String games = "accounts/" + Backend.UID + "/utogames/";
        Backend.firestore("{\"" + games + "old\": {\"dy\": " + CrosswordCleanupWorkerTest.daysAgo(20) + "}, \"" + games + "new\": {\"dy\": " + CrosswordCleanupWorkerTest.daysAgo(3) + "}}");
        // Clearing the topics first makes the later check prove that this onCreate subscribed
        // them.
        FirebaseMessaging.getInstance().topics.clear();
        app.onCreate();

        assertEquals(21, AppSettings.getInstance().getInt(app, "remind_timing", -1));
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(
                Arrays.asList(app.getString(R.string.notificationTopic), "notif_hourly")));
        CacheManager cache = CacheManager.getInstance(app);
        // Polls up to 5000 times, 5 ms apart, idling the main looper each time, until both the old
        // cache entry and the old game document are gone. If the poll runs out, the asserts below
        // fail.
        for (int i = 0; i < 5000 && (cache.getDataByKey("old") != null || Backend.docs.containsKey(games + "old")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNull(cache.getDataByKey("old"));
        assertFalse(Backend.docs.containsKey(games + "old"));
        assertTrue(Backend.docs.containsKey(games + "new"));
    }
}
