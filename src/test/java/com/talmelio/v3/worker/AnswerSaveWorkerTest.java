/*
 * Runs AnswerSaveWorker end to end through WorkManager, against the local endpoint server that
 * setUp installs after clearing Backend. submit builds the worker's input data and hands it to
 * run, which waits for the work's final state. The other worker tests reuse run. One test expects
 * failure for another account's token; the other expects success and then checks that no Volley
 * dispatcher threads outlive the save.
 */
package com.talmelio.v3.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.Backend;

import endpoints.EndpointServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The answer upload of the daily challenge, against the endpoint stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnswerSaveWorkerTest {
    private static final String VALUE = "{\"answers\":[\"\u0995\",\"\"],\"safeCells\":[\"3\"]}";

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
    }

    /** Runs the worker as FragmentTodayPuzzle.submitAnswers enqueues it and waits for its end. */
    public static WorkInfo.State run(OneTimeWorkRequest request) throws InterruptedException {
        WorkManager manager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        manager.enqueue(request);
        // observed as a screen observes it, while that screen is started
        WorkInfo[] info = {null};
        // LiveData delivers only to an owner that is at least started, so a fully set-up activity
        // is the owner; values arrive through the main looper, which the loop below idles.
        manager.getWorkInfoByIdLiveData(request.getId()).observe(Robolectric.buildActivity(ComponentActivity.class).setup().get(), i -> info[0] = i);
        // At most 1500 rounds of idle plus 10 ms sleep, about 15 seconds; any state past ENQUEUED
        // and RUNNING ends the wait, including BLOCKED and CANCELLED.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (info[0] != null && info[0].getState() != WorkInfo.State.ENQUEUED && info[0].getState() != WorkInfo.State.RUNNING) {
                return info[0].getState();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the work did not end");
    }

    private static WorkInfo.State submit(String token) throws InterruptedException {
        return run(new OneTimeWorkRequest.Builder(AnswerSaveWorker.class).setInputData(new Data.Builder()
                .putString("dayId", "20240501").putString("dataKey", "g7").putString("dataValue", VALUE)
                .putString("uid", token).putString("jtype", "U").build()).build());
    }

    @Test
    public void anAnswerOtherThanOneFails() throws Exception {
        // the server answers 0 to a token that is not the account's
        assertEquals(WorkInfo.State.FAILED, submit(Backend.token("someone-else")));
    }

    /**
     * Counts live Volley NetworkDispatcher threads across the whole JVM, not just this worker's.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aSaveLeavesNoRequestThreadsRunning() throws Exception {
        long before = dispatchers();
        assertEquals(WorkInfo.State.SUCCEEDED, submit(Backend.token(Backend.UID)));
        // Allows up to 2 seconds (200 × 10 ms) for the worker's request threads to stop before
        // comparing with the count taken before the save.
        for (int i = 0; i < 200 && dispatchers() > before; i++) Thread.sleep(10);
        assertTrue(dispatchers() <= before);
    }
}
