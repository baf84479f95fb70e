/*
 * Checks that CrosswordCleanupWorker drops only crossword cache rows older than four days. daysAgo
 * makes day keys counted in GMT+05:30, and put writes typed rows through CacheManager, blocking
 * until its callback reports the write. The worker is then run with AnswerSaveWorkerTest.run, and
 * the rows are read back by key.
 */
package com.talmelio.v3.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import app.cache.CacheManager;
import app.puzzle.util.PuzzleKeys;
import callback.CompletionCallback;

/** The local cache cleanup that every app start enqueues. */
@RunWith(RobolectricTestRunner.class)
public class CrosswordCleanupWorkerTest {

    public static int daysAgo(int days) {
        // Days are counted in GMT+05:30, not the machine's zone; days = 0 gives the current day
        // there.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
        c.add(Calendar.DAY_OF_MONTH, -days);
        return PuzzleKeys.toDayKey(c);
    }

    /** Keeps a cache row as the app's own callers do, and waits until it is written. */
    public static void put(String key, int day, String ctype) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        boolean[] done = {false};
        CacheManager.getInstance(context).putTyped(key, "{}", day, new CompletionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        }, ctype);
        // Polls up to 5000 × 5 ms, about 25 seconds, idling the main looper so a callback posted
        // there can run.
        for (int i = 0; i < 5000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void dropsCrosswordsOlderThanFourDaysOnly() throws Exception {
        // Rows at five and four days sit either side of the cutoff; the five-day MSG row shows
        // only CRS rows are dropped.
        put("crs-5", daysAgo(5), "CRS");
        put("crs-4", daysAgo(4), "CRS");
        put("msg-5", daysAgo(5), "MSG");

        assertEquals(WorkInfo.State.SUCCEEDED,
                AnswerSaveWorkerTest.run(new OneTimeWorkRequest.Builder(CrosswordCleanupWorker.class).build()));
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        assertNull(cache.getDataByKey("crs-5"));
        assertNotNull(cache.getDataByKey("crs-4"));
        assertNotNull(cache.getDataByKey("msg-5"));
    }
}
