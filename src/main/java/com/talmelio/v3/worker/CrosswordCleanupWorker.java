package com.talmelio.v3.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.cache.CacheManager;
import app.puzzle.util.PuzzleKeys;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A cron job like worker which clears local crossword data older than 4 days
 */
public class CrosswordCleanupWorker extends Worker {

    public CrosswordCleanupWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        CacheManager manager = CacheManager.getInstance(getApplicationContext());
        // The cutoff uses a fixed GMT+05:30 clock, so it does not depend on the device time zone.
        // A run on the 10th passes the key for the 6th.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
        calendar.add(Calendar.DAY_OF_MONTH, -4); //go back 4 days
        boolean isDeleted = manager.deleteExpired(PuzzleKeys.toDayKey(calendar), "CRS");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        // An event is logged for both outcomes.
        analytics.logEvent(isDeleted ? "CLEANUP_COMPLETE" : "CLEANUP_FAILED", null);
        // Indicate whether the work finished successfully with the Result
        return isDeleted ? Result.success() : Result.failure();
    }
}
