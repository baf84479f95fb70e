/*
 * Exercises the messaging service's two entry points, onMessageReceived and onNewToken, with
 * hand-built data bundles. Each test checks what one message type leaves behind: a posted
 * notification with an inbox entry, added keys, a purchase-state flag, or a stored token. Every
 * test starts from a reset backend with the user signed in. Work the service finishes later is
 * awaited by pumping the main looper until a condition holds. The helpers are public and static,
 * so other tests can reuse the message builder, the polling wait and the inbox reader.
 */
package com.talmelio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.Backend;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.talmelio.bongcrossword.R;
import com.talmelio.bongcrossword.StarterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.cache.CacheManager;
import app.puzzle.util.AppSettings;
import model.GameNotification;

/** Pushed messages, handled by their type. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    /**
     * The Robolectric application, shared by the notification, cache and settings lookups below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing the backend first keeps documents written by an earlier test from leaking in.
        // The signed-in flag is needed because the account paths checked below are built from
        // Backend.UID.
        Backend.reset();
        Backend.signedIn = true;
    }

    /**
     * Arguments are read as key, value pairs in order, so message("type", "8000") puts "8000"
     * under "type". An odd count throws at the last key, because index i + 1 is read.
     */
    public static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }

    /**
     * Polls up to 5000 rounds, each idling the main looper and then sleeping 5 ms, which gives
     * roughly 25 seconds of real time before the final check fails the test.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so a condition that never held fails
        // here instead of letting the test go on.
        assertTrue(done.getAsBoolean());
    }

    /** The titles of the messages kept for the inbox. */
    public static List<String> inbox(Application app) {
        List<String> titles = new ArrayList<>();
        // Each cached message must be a JSON string of a GameNotification. The cast fails if the
        // cache holds anything else.
        for (Object json : CacheManager.getInstance(app).getMessages()) {
            titles.add(new Gson().fromJson((String) json, GameNotification.class).getTitle());
        }
        return titles;
    }

    private Notification shown() {
        // Returns the notification posted under id 5000, or null if none has been posted yet; the
        // gift test polls on that.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5000);
    }

    @Test
    public void aMessageIsNotifiedAndKeptForTheInbox() throws Exception {
        // Type 4000 is a plain message: its title and body become both the notification and the
        // inbox entry.
        Robolectric.setupService(MessagingService.class).onMessageReceived(
                message("type", "4000", "msgTitle", "\u0996\u09ac\u09b0", "msgBody", "\u09a8\u09a4\u09c1\u09a8 \u099b\u0995"));

        // The saved intent inside the notification's content PendingIntent shows which screen a
        // tap opens and what it carries.
        Intent open = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(StarterActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("com.talmelio.bongcross.EXTRA_START_FROM_NOTI", false));
        assertEquals("\u09a8\u09a4\u09c1\u09a8 \u099b\u0995", open.getStringExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG"));
        // The inbox is written after the notification is posted, so it is awaited rather than read
        // at once.
        await(() -> inbox(app).contains("\u0996\u09ac\u09b0"));
        assertTrue(AppSettings.getInstance().getBoolean(app, app.getString(R.string.pref_new_message), false));
    }

    @Test
    public void giftKeysAreAddedAndAnnounced() throws Exception {
        // The player starts with 5 keys, so a gift of 3 should leave 8.
        Backend.firestore("{\"accounts/" + Backend.UID + "/stats/gamestats\": {\"mk\": 5}}");
        Robolectric.setupService(MessagingService.class).onMessageReceived(
                message("type", "5000", "magicKeys", "3", "giftTitle", "\u0989\u09aa\u09b9\u09be\u09b0", "giftMsg", "\u09e9\u099f\u09bf \u099a\u09be\u09ac\u09bf"));
        // For this type the messaging service only starts TalkService. The test builds and runs
        // that service from the captured intent itself, because Robolectric records started
        // services without running them.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(TalkService.class, started).create().startCommand(0, 1);

        // The expected value is 5 seeded plus 3 gifted, which is 8.
        await(() -> ((Number) Backend.docs.get("accounts/" + Backend.UID + "/stats/gamestats").get("mk")).intValue() == 8);
        await(() -> shown() != null);
        assertEquals("\u0989\u09aa\u09b9\u09be\u09b0", shadowOf(shown()).getContentTitle());
    }

    @Test
    public void aPurchaseNoticeAsksForABillingCheck() {
        // Type 8000 stores purchase state 12 before onMessageReceived returns, so no wait is
        // needed.
        Robolectric.setupService(MessagingService.class).onMessageReceived(message("type", "8000"));
        assertEquals(12, AppSettings.getInstance().getInt(app, "com.talmelio.bongcrossword.purchasestate", -1));
    }

    @Test
    public void aNewTokenIsKeptOnTheAccount() throws Exception {
        // The token reaches the account document later, so the test waits for the document to
        // exist before reading its token field.
        Robolectric.setupService(MessagingService.class).onNewToken("fcm-token-2");
        await(() -> Backend.docs.containsKey("accounts/" + Backend.UID));
        assertEquals("fcm-token-2", Backend.docs.get("accounts/" + Backend.UID).get("token"));
    }
}
