/*
 * Runs TalkWorker against the local endpoint server, with the store holding only the signed-in
 * account's document. The worker's visible effect is the validation time it saves in AppSettings.
 * validationTime reads that setting, and 0 means nothing was saved. One test enqueues through
 * TalkWorker.enqueue and polls for that time; the other builds the input by hand with another
 * account's token and waits, through AnswerSaveWorkerTest.run, for the work to fail.
 */
package com.talmelio.v3.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import com.google.firebase.Backend;

import app.puzzle.util.AppSettings;
import app.res.ids.StringRes;
import endpoints.EndpointServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The periodic user validation, against the endpoint stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TalkWorkerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.firestore("{\"accounts/" + Backend.UID + "\": {\"id\": \"" + Backend.UID + "\"}}");
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
    }

    private long validationTime() {
        return AppSettings.getInstance().getLong(context, context.getString(StringRes.user_validation_time), 0);
    }

    @Test
    public void successRecordsTheValidationTime() throws Exception {
        // Taken before enqueueing, so any saved time at or after it must come from this run.
        long before = System.currentTimeMillis();
        TalkWorker.enqueue(context, Backend.token(Backend.UID), "\u09b0\u09bf\u09a8\u09be", "\u09a6\u09be\u09b8");
        // Polls up to 1000 × 10 ms, stopping as soon as a nonzero time appears.
        for (int i = 0; i < 1000 && validationTime() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(validationTime() >= before);
    }

    @Test
    public void aRefusedValidationRecordsNothing() throws Exception {
        // The worker's input keys are written out in full so the token can belong to an account
        // other than the seeded one.
        Data input = new Data.Builder().putString("com.talmelio.services.extra.EXTRA_PARAM_TOKEN", Backend.token("someone-else"))
                .putString("com.talmelio.services.extra.EXTRA_PARAM_FNAME", "a")
                .putString("com.talmelio.services.extra.EXTRA_PARAM_LNAME", "b").build();
        assertEquals(WorkInfo.State.FAILED,
                AnswerSaveWorkerTest.run(new OneTimeWorkRequest.Builder(TalkWorker.class).setInputData(input).build()));
        assertEquals(0, validationTime());
    }
}
