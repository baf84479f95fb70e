/*
 * Configures app-wide services when the process starts, in a fixed order inside one try block:
 * base init, Firestore and Realtime Database offline persistence, messaging topics, ads, two
 * one-off cleanup workers, then the hourly topic and the reminder default. An exception at any
 * step skips every later step and is only printed, so the app keeps starting without them.
 */
package com.talmelio.bongcrossword;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talmelio.v3.worker.CrosswordCleanupWorker;
import com.talmelio.v3.worker.RemoteCleanUpWorker;

import base.BaseApplication;
import app.res.ids.StringRes;
import startup.AppInitializer;
import app.puzzle.util.AppSettings;

/**
 * Application subclass that runs one-time setup at each process start: Firebase settings,
 * messaging topics, ads, one-off local and remote cleanup work requests and the reminder default.
 */
public class BongCrossApp extends BaseApplication {
    private boolean enabled = false;
    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    private void setupReminders() {
        FirebaseMessaging.getInstance().subscribeToTopic("notif_hourly");
        AppSettings prefs = AppSettings.getInstance();
        // -1 marks a missing value, so 7 is stored only on the first run and a value chosen later
        // survives restarts.
        if (prefs.getInt(this, "remind_timing", -1) == -1) {
            prefs.putInt(this, "remind_timing",7);
        }
    }

    @Override
    public void onCreate() {
        try{
            super.onCreate();
            AppInitializer.initialize(this);
            // Firestore accepts settings only before the instance is first used, so this must stay
            // ahead of any other Firestore access.
            FirebaseFirestoreSettings settings =
                    new FirebaseFirestoreSettings.Builder()
                            .setPersistenceEnabled(true)
                            .build();
            FirebaseFirestore.getInstance().setFirestoreSettings(settings);
            // Realtime Database persistence likewise has to be enabled before the first database
            // reference is made.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            FirebaseMessaging.getInstance().subscribeToTopic(getString(StringRes.notificationTopic));
            MobileAds.initialize(this);
            WorkRequest cleanupWorkRequest = new OneTimeWorkRequest.Builder(CrosswordCleanupWorker.class)
                    .build();
            WorkManager.getInstance(this).enqueue(cleanupWorkRequest);
            // Requests are enqueued without unique names, so each process start queues new runs of
            // both workers.
            WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(RemoteCleanUpWorker.class).build());
            setupReminders();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
