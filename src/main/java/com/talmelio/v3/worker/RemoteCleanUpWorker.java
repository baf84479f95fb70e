package com.talmelio.v3.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import app.puzzle.util.PuzzleKeys;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A cron job which cleans up old cloud store entries which are 14+ days old
 */
public class RemoteCleanUpWorker extends Worker {
    public RemoteCleanUpWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            // Fixed GMT+05:30 clock, as in the local cleanup. A run on the 20th gives the key for
            // the 6th.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
            final int daysInPast = 14;
            calendar.add(Calendar.DAY_OF_MONTH, -daysInPast);
            int dayKey = PuzzleKeys.toDayKey(calendar);

            FirebaseFirestore store = FirebaseFirestore.getInstance();
            // delete all the old DOCs from the firestore that are older than 14 days
            CollectionReference accounts = store.collection("accounts");
            // Needs a signed-in user, because the query path is built from this uid.
            String uid = FirebaseAuth.getInstance().getUid();
            // Blocks this background thread until the query filtered on dy against dayKey
            // completes.
            QuerySnapshot oldGames = Tasks.await(accounts
                    .document(uid)
                    .collection("utogames")
                    .orderBy("dy")
                    .whereLessThanOrEqualTo("dy", dayKey).get());
            // When nothing matches, the worker succeeds without committing an empty batch.
            if (oldGames.getDocuments().isEmpty()) return Result.success();
            //for each match, perform delete on the document
            WriteBatch batch = store.batch();
            for (DocumentSnapshot doc : oldGames.getDocuments()) {
                // All deletes are committed together in one batch.
                batch.delete(doc.getReference());
            }
            Tasks.await(batch.commit());
        } catch (Exception e) {
            e.printStackTrace();
            // Any query or commit error is reported to Crashlytics and ends the work for good.
            FirebaseCrashlytics.getInstance().recordException(e);
            return Result.failure();
        }
        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }
}
