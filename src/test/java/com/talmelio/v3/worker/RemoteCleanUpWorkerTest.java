package com.talmelio.v3.worker;

import static com.talmelio.v3.worker.CrosswordCleanupWorkerTest.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import com.google.firebase.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cleanup of old daily-challenge entries in the account (nothing in the app enqueues it). */
@RunWith(RobolectricTestRunner.class)
public class RemoteCleanUpWorkerTest {

    @Test
    public void dropsTheAccountsOldChallengeGamesOnly() throws Exception {
        Backend.reset();
        Backend.signedIn = true;
        String games = "accounts/" + Backend.UID + "/utogames/";
        Backend.firestore("{\"" + games + "old\": {\"dy\": " + daysAgo(20) + "}, \"" + games + "new\": {\"dy\": " + daysAgo(3) + "}}");

        assertEquals(WorkInfo.State.SUCCEEDED,
                AnswerSaveWorkerTest.run(new OneTimeWorkRequest.Builder(RemoteCleanUpWorker.class).build()));
        assertFalse(Backend.docs.containsKey(games + "old"));
        assertTrue(Backend.docs.containsKey(games + "new"));
    }
}
