/*
 * Runs Firebase and web-backend work off the main thread as an IntentService: static helpers pack
 * an action and extras into an Intent, and onHandleIntent dispatches each action to its worker.
 * Key-balance changes read the user's gamestats document in Firestore and merge back a new mk
 * value, plus the ks day counter when keys are spent. Solve-with-key and review requests first
 * fetch a fresh Firebase ID token, then POST form fields to the backend through Volley. Gift
 * grants post a notification once the new balance is written, and a successful user validation
 * posts a reminder.
 */
package com.talmelio.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.talmelio.bongcrossword.StarterActivity;

import app.res.ids.ColorRes;
import res.ImageRes;
import res.NotificationIcons;
import app.res.ids.StringRes;

import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.PrefKeys;
import app.puzzle.util.PuzzleKeys;

import game.model.GameStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Background service that talks to Firebase and the crossword web backend.
 */
public class TalkService extends IntentService {
    /**
     * Obtained once in the constructor and shared by both key-balance paths, which reach
     * accountsKey/{uid}/stats/gamestats.
     */
    private FirebaseFirestore firestore;

    /**
     * The name passed to super names the IntentService worker thread, which handles queued intents
     * one at a time.
     */
    public TalkService() {
        super("TalkService");
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Queues a balance change that also raises a notification with title and msg. A zero keyDelta
     * is dropped in onHandleIntent, so no notification appears.
     */
    public static void addGiftKeys(Context context, int keyDelta, String title, String msg) {
        Intent intent = new Intent(context, TalkService.class);
        intent.setAction(ACTION_ADD_GIFT_KEYS);
        intent.putExtra(EXTRA_PARAM_KEY_DELTA, keyDelta);
        intent.putExtra(EXTRA_PARAM_GIFT_MESSAGE_TITLE, title);
        intent.putExtra(EXTRA_PARAM_GIFT_MESSAGE, msg);
        context.startService(intent);
    }

    /**
     * Queues a plain balance change with no notification. onHandleIntent ignores zero, and a
     * negative value is treated as spending.
     */
    public static void addKeys(Context context, int keyDelta) {
        Intent intent = new Intent(context, TalkService.class);
        intent.setAction(ACTION_ADD_KEYS);
        intent.putExtra(EXTRA_PARAM_KEY_DELTA, keyDelta);
        context.startService(intent);
    }

    /**
     * Positive deltas go to addMkDelta. Negative deltas spend keys, and the amount comes from the
     * day's use count in ks, not from the size of keyDelta. The callback is only passed on along
     * the positive path. With no signed-in user, getUid throws a NullPointerException, which the
     * catch sends to Crashlytics. Only the synchronous part is covered; exceptions thrown inside
     * the Firestore listener are not caught here.
     */
    private void applyKeyDelta(final int keyDelta, final Runnable callback) {
        try {
            FirebaseUser currUser = FirebaseAuth.getInstance().getCurrentUser();
            final String docId = currUser.getUid();
            if (keyDelta < 0) {
                // Both day keys are read before the asynchronous fetch, so the comparison uses the
                // day on which the intent was handled.
                final int todayKey = PuzzleKeys.todayKeyInt();
                final int yesterdayKey = PuzzleKeys.yesterdayKeyInt();
                final DocumentReference statsRef = firestore.collection(PrefKeys.getInstance().accountsKey())
                        .document(docId)
                        .collection("stats")
                        .document("gamestats");
                // Nothing is written if the read fails or the document does not exist.
                statsRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        Map<String, Integer> mapData = new HashMap<>();
                        if (task.isSuccessful() && task.getResult().exists()) {
                            GameStats gameStats = task.getResult().toObject(GameStats.class);
                            // ks is the seven-digit day key followed by that day's use count;
                            // each further use on the same day doubles the cost
                            int ks = gameStats.getKs();
                            // A ks below 10 (for example 0 on a new document) cannot hold a
                            // seven-digit day key. Yesterday's key with count 0 is substituted so
                            // that the else branch resets the counter to today.
                            String ksVal = ks < 10 ? yesterdayKey + "0" : String.valueOf(ks);
                            // Example: ks 12345672 splits into tkey 1234567 and numKey 2.
                            int tkey = Integer.valueOf(ksVal.substring(0, 7));
                            int numKey = Integer.valueOf(ksVal.substring(7));
                            long keyCost = 0;
                            // Continuing the example, if today's key is 1234567, then numKey
                            // becomes 3, the cost exponent is 3 and ks is stored as 12345673. On a
                            // new day ks becomes today's key followed by 0 and the exponent stays
                            // 0.
                            if (tkey == todayKey) {
                                numKey++;
                                keyCost = numKey;
                                mapData.put("ks", Integer.valueOf(tkey + "" + numKey));
                            } else {
                                mapData.put("ks", Integer.valueOf(todayKey + "" + 0));
                            }
                            // The deduction is 2 to the power keyCost. The first spend of a day
                            // costs 1, the second costs 2 and the third costs 4, each subtracted
                            // from the stored mk.
                            mapData.put("mk", (int) (Math.pow(2, keyCost) * -1.0) + gameStats.getMk());
                            // A merge write replaces only ks and mk and leaves the other fields of
                            // gamestats untouched.
                            statsRef.set(mapData, SetOptions.merge());
                        }
                    }
                });
            } else {
                addMkDelta(keyDelta, callback);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * onHandleIntent compares these strings exactly, so a sender and the dispatcher must use the
     * same constant.
     */
    private static final String ACTION_FIRST_ADD = "com.talmelio.cross.services.action.ACTION_FIRST_ADD";
    private static final String ACTION_SOLVE_WITH_KEY = "com.talmelio.services.action.ACTION_SOLVE_WITH_KEY";
    private static final String ACTION_ADD_KEYS = "com.talmelio.services.action.ACTION_ADD_KEYS";
    private static final String ACTION_ADD_GIFT_KEYS = "com.talmelio.services.action.ACTION_ADD_GIFT_KEYS";
    private static final String ACTION_SEND_REVIEW = "com.talmelio.services.action.ACTION_SEND_REVIEW";
    private static final String ACTION_SEND_BACKUP = "com.talmelio.services.action.ACTION_SEND_BACKUP";
    /**
     * Receivers of the failed-solve signal must register for this action string.
     */
    private static final String BROADCAST_SOLVE_WITH_KEY_FAILED = "com.talmelio.cross.services.action.ACTION_SOLVE_WITH_KEY_FAILED";

    /**
     * Extra keys shared by the static helpers that fill intents and onHandleIntent, which reads
     * them.
     */
    private static final String EXTRA_PARAM_TOKEN = "com.talmelio.services.extra.EXTRA_PARAM_TOKEN";
    private static final String EXTRA_PARAM_FNAME = "com.talmelio.services.extra.EXTRA_PARAM_FNAME";
    private static final String EXTRA_PARAM_LNAME = "com.talmelio.services.extra.EXTRA_PARAM_LNAME";
    private static final String EXTRA_PARAM_CROSS_ID = "com.talmelio.services.extra.EXTRA_PARAM_CROSS_ID";
    private static final String EXTRA_PARAM_CELL_ID = "com.talmelio.services.extra.EXTRA_PARAM_CELL_ID";
    private static final String EXTRA_PARAM_KEY_DELTA = "com.talmelio.services.extra.EXTRA_PARAM_KEY_DELTA";
    private static final String EXTRA_PARAM_GIFT_MESSAGE = "com.talmelio.services.extra.EXTRA_PARAM_GIFT_MESSAGE";
    private static final String EXTRA_PARAM_GIFT_MESSAGE_TITLE = "com.talmelio.services.extra.EXTRA_PARAM_GIFT_MESSAGE_TITLE";
    private static final String EXTRA_PARAM_RATE_NUM = "com.talmelio.services.extra.EXTRA_PARAM_RATE_NUM";
    private static final String EXTRA_PARAM_RATE_TXT = "com.talmelio.services.extra.EXTRA_PARAM_RATE_TXT";
    private static final String EXTRA_PARAM_BACKUP_DATA = "com.talmelio.services.extra.EXTRA_PARAM_BACKUP_DATA";

    /**
     * Sends a broadcast with no extras. It is sent when the installation token cannot be obtained
     * or when the solve request returns an error.
     */
    private void sendSolveFailedBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SOLVE_WITH_KEY_FAILED);
        sendBroadcast(intent);
    }

    /**
     * Required on Android O and later before a notification can use the channel id.
     * showNotification calls it only behind that version check, so the O-only API is never reached
     * on older devices.
     */
    private void createNotificationChannel() {
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(getString(StringRes.notificationChannelId), getString(StringRes.notificationChannelName), importance);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Builds a new Volley queue for each call. On success it posts the reminder and logs an
     * analytics event; on error it only logs an event.
     */
    private void validateUser(String token, String firstName, String lastName) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/uservalidation.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showReminder();
                FirebaseAnalytics.getInstance(TalkService.this).logEvent(
                        "SUCCESS_USER_VALIDATION", null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseAnalytics.getInstance(TalkService.this).logEvent("ERR_USER_VALIDATION", null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ojwt", token);
                params.put("ofcm", token);
                params.put("bfname", firstName);
                params.put("blname", lastName);
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * getIdToken(true) forces a token refresh. With no signed-in user, or if the token fetch
     * fails, no success listener runs, so no request is sent and no failure broadcast goes out.
     */
    private void requestSolveWithKey(final int crossId, final int cellId) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            user.getIdToken(true)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            String authToken = result.getToken();
                            solveWithKey(authToken, crossId, cellId);
                        }
                    });
        }
    }

    /**
     * Attaches the Firebase Installations token (getToken(false) accepts a cached one) to the
     * solve request. If that lookup fails, the failure broadcast is sent at once.
     */
    private void solveWithKey(String token, int crossId, int cellId) {
        FirebaseInstallations.getInstance().getToken(false)
                .addOnCompleteListener(
                        new OnCompleteListener<InstallationTokenResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                                if (task.isSuccessful()) {
                                    InstallationTokenResult result = task.getResult();
                                    final String fcmToken = result.getToken();
                                    RequestQueue queue = Volley.newRequestQueue(TalkService.this);
                                    StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/solvewithkey.php", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            FirebaseAnalytics.getInstance(TalkService.this).logEvent(
                                                    "SUCCESS_SOLVE_KEY_Q", null);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            sendSolveFailedBroadcast();
                                            FirebaseAnalytics.getInstance(TalkService.this).logEvent(
                                                    "ERR_SOLVE_K_QUERY", null);
                                        }
                                    }) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("ojwt", token);
                                            params.put("ofcm", fcmToken);
                                            params.put("cid", String.valueOf(crossId));
                                            params.put("cell", String.valueOf(cellId));
                                            return params;
                                        }
                                    };
                                    // A 4000 ms timeout with zero retries means a single timeout
                                    // or error reaches the error listener and triggers the failure
                                    // broadcast.
                                    request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 400.0F));
                                    queue.add(request);
                                } else {
                                    sendSolveFailedBroadcast();
                                }
                            }
                        }
                );
    }

    /**
     * Reads the current mk, adds keyDelta and merge-writes the sum. The callback runs only when
     * the document exists, right after the write is issued rather than after it completes.
     */
    private void addMkDelta(final int keyDelta, final Runnable callback) {
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final FirebaseUser currentUser = auth.getCurrentUser();
        final String docId = currentUser.getUid();
        final DocumentReference statsRef = firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(docId)
                .collection("stats")
                .document("gamestats");
        statsRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                Map<String, Integer> mapData = new HashMap<>();
                if (task.isSuccessful() && task.getResult().exists()) {
                    GameStats gameStats = task.getResult().toObject(GameStats.class);
                    mapData.put("mk", gameStats.getMk() + keyDelta);
                    statsRef.set(mapData, SetOptions.merge());
                    if (callback != null) callback.run();
                }
            }
        });
    }

    /**
     * A null intent is ignored. Each branch reads its own extras with defaults that the later
     * checks rely on.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FIRST_ADD.equals(action)) {
                final String token = intent.getStringExtra(EXTRA_PARAM_TOKEN);
                final String firstName = intent.getStringExtra(EXTRA_PARAM_FNAME);
                final String lastName = intent.getStringExtra(EXTRA_PARAM_LNAME);
                validateUser(token, firstName, lastName);
            } else if (ACTION_SOLVE_WITH_KEY.equals(action)) {
                // Missing ids default to -1 and are passed to the backend unchecked.
                final int crossId = intent.getIntExtra(EXTRA_PARAM_CROSS_ID, -1);
                final int cellId = intent.getIntExtra(EXTRA_PARAM_CELL_ID, -1);
                requestSolveWithKey(crossId, cellId);
            } else if (ACTION_ADD_KEYS.equals(action)) {
                final int keyDelta = intent.getIntExtra(EXTRA_PARAM_KEY_DELTA, 0);
                // A zero delta is skipped, which also covers a missing extra because the default
                // is 0.
                if (keyDelta != 0) {
                    applyKeyDelta(keyDelta, null);
                }
            } else if (ACTION_ADD_GIFT_KEYS.equals(action)) {
                final int keyDelta = intent.getIntExtra(EXTRA_PARAM_KEY_DELTA, 0);
                final String giftTitle = intent.getStringExtra(EXTRA_PARAM_GIFT_MESSAGE_TITLE);
                final String giftMsg = intent.getStringExtra(EXTRA_PARAM_GIFT_MESSAGE);
                if (keyDelta != 0) {
                    // The Runnable ties the gift notification to a successful balance update. It
                    // is invoked only along the addMkDelta path.
                    applyKeyDelta(keyDelta, new Runnable() {
                        @Override
                        public void run() {
                            showNotification(giftTitle, giftMsg);
                        }
                    });
                }
            } else if (ACTION_SEND_REVIEW.equals(action)) {
                final int crossId = intent.getIntExtra(EXTRA_PARAM_CROSS_ID, -1);
                final int rateNum = intent.getIntExtra(EXTRA_PARAM_RATE_NUM, 0);
                final String rateTxt = intent.getStringExtra(EXTRA_PARAM_RATE_TXT);
                // Requires a positive crossId, so a missing id (default -1) sends no review.
                if (crossId > 0) {
                    requestSendReview(crossId, rateNum, rateTxt);
                }
            } else if (ACTION_SEND_BACKUP.equals(action)) {
                // backups are accepted but nothing is sent
            }
        }
    }

    /**
     * Picks the small icon by platform version. Devices older than Marshmallow get the alternate
     * icon.
     */
    private int getNotificationIcon() {
        int nicon = NotificationIcons.defaultIcon;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // pre-Marshmallow devices use the alternate icon
            nicon = NotificationIcons.whiteIcon;
        }
        return nicon;
    }

    /**
     * Builds and posts a notification that opens StarterActivity with the title and message as
     * extras. On O and later the channel is created first and passed to the builder; older
     * versions use the channel-less builder.
     */
    private void showNotification(String title, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        int nicon = getNotificationIcon();
        // The large icon is decoded with sampling at about 100 by 100 pixels to limit memory use.
        Bitmap bmap = CommonUtils.decodeSampledResource(getResources(), ImageRes.largeIcon, 100, 100);
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, getString(StringRes.notificationChannelId));
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setSmallIcon(nicon)
                .setLargeIcon(bmap)
                .setColor(ContextCompat.getColor(this, ColorRes.primary))
                .setContentTitle(title)
                .setContentText(msg);
        Intent intent = new Intent(this, StarterActivity.class);
        intent.putExtra("com.talmelio.bongcross.EXTRA_START_FROM_NOTI", true);
        intent.putExtra("com.talmelio.bongcross.EXTRA_NOTI_TITLE", title);
        intent.putExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG", msg);
        // The hex timestamp gives each notification tap a distinct message id.
        intent.putExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG_ID", Long.toHexString(System.currentTimeMillis()));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest ones, so a tap always carries the newest title and message.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // notificationId is a unique int for each notification that you must define
        int notificationId = 5000;
        // Show the notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every call uses the same fixed id, so a new notification replaces any earlier one still
        // shown.
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Hands the reminder text and the current time in milliseconds to AppSettings, which posts the
     * reminder.
     */
    private void showReminder() {
        String rem = getString(StringRes.reminderText);
        long now = System.currentTimeMillis();
        AppSettings.getInstance().postReminder(this, rem, now);
    }

    /**
     * Queues ACTION_SEND_BACKUP with the serialized data as a string extra.
     */
    public static void sendBackup(Context context, String serializedBak) {
        Intent intent = new Intent(context, TalkService.class);
        intent.setAction(ACTION_SEND_BACKUP);
        intent.putExtra(EXTRA_PARAM_BACKUP_DATA, serializedBak);
        context.startService(intent);
    }

    /**
     * Queues a review. onHandleIntent drops it unless crossId is positive.
     */
    public static void submitReview(Context context, int crossId, int rateNum, String rateTxt) {
        Intent intent = new Intent(context, TalkService.class);
        intent.setAction(ACTION_SEND_REVIEW);
        intent.putExtra(EXTRA_PARAM_CROSS_ID, crossId);
        intent.putExtra(EXTRA_PARAM_RATE_NUM, rateNum);
        intent.putExtra(EXTRA_PARAM_RATE_TXT, rateTxt);
        context.startService(intent);
    }

    /**
     * POSTs the review with the ID token and the rating fields. The outcome is only logged to
     * analytics.
     */
    private void sendReview(String token, int crossId, int rateNum, String rateTxt) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/addreview.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                FirebaseAnalytics.getInstance(TalkService.this).logEvent("SUCCESS_SEND_REVIEW", null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseAnalytics.getInstance(TalkService.this).logEvent("ERR_SEND_REVIEW", null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ojwt", token);
                params.put("crsid", String.valueOf(crossId));
                params.put("ratenum", String.valueOf(rateNum));
                params.put("ratetxt", rateTxt);
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Forces a fresh ID token before sending. With no signed-in user, or if the token fetch fails,
     * the review is silently dropped.
     */
    private void requestSendReview(final int crossId, final int rateNum, final String rateTxt) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        final FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            user.getIdToken(true)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            String authToken = result.getToken();
                            sendReview(authToken, crossId, rateNum, rateTxt);
                        }
                    });
        }
    }
}
