/*
 * Drives LandingActivity under Robolectric against seeded backend state and checks its update
 * prompts, notification taps, message icon, outside links, menu sheet and a cancelled premium
 * purchase. Each test opens the screen through a controller and advances the main looper by fixed
 * amounts so that posted work runs. It then checks the latest dialog, the next started activity or
 * stored data. The helpers share the controller and activity fields, so open must run before
 * comeBack, next or fromSheet. Billing test data is cleared after every test so that SKUs added by
 * one test never reach the next.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.Backend;
import com.talmelio.services.MessagingService;
import com.talmelio.services.MessagingServiceTest;

import endpoints.EndpointServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.puzzle.util.AppSettings;
import start.ShowScreen;

/** The hub's prompts, its outside links and the premium purchase it can start. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    /**
     * The store page that the update prompt, the rate button and the shared text are all expected
     * to point at.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=com.talmelio.bongcrossword";
    private ActivityController<LandingActivity> controller;
    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        // Every test starts with the sample content and an account document whose id matches
        // Backend.UID, so the screen opens on a known, signed-in account.
        ShowScreen.seedSample();
        Backend.firestore("{\"accounts/" + Backend.UID + "\": {\"id\": \"" + Backend.UID + "\"}}");
        Backend.signedIn = true;
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
    }

    @After
    public void tearDown() {
        // SKU details added with addTestSkuDetails are held statically, so they are cleared here
        // to keep one test's products out of the next.
        BillingClient.clearTestData();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward, running every task posted or delayed within that
        // span; the screen's posted work happens only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void open(Intent intent) {
        // setup() runs create, start and resume, and the one-second idle then lets work posted
        // during start, such as backend reads and dialogs, run before the test looks.
        controller = Robolectric.buildActivity(LandingActivity.class, intent).setup();
        landing = controller.get();
        idle(1000);
    }

    /** Landing comes to the front again, as after any screen it opened. */
    private void comeBack() {
        // Stopping and resuming again runs the screen's return path; the update tests rely on this
        // return, not the first open, to show their prompt.
        controller.pause().stop().restart().start().resume();
        idle(1000);
    }

    private Intent next() {
        // Pops the next started intent, so each call returns a later one, or null once none is
        // left.
        return shadowOf(landing).getNextStartedActivity();
    }

    private void updateInfo(boolean force) {
        // Stores the update info the screen reads; force decides whether the prompt can be put
        // off, and the message is fixed so the dialog text can be matched.
        Backend.files.put("bongcrossword/prod/appinfo/info.json", ("{\"id\": 2, \"text\": \"\u09a8\u09a4\u09c1\u09a8 \u09b8\u0982\u09b8\u09cd\u0995\u09b0\u09a3\", \"force\": "
                + force + "}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aNewerVersionIsOfferedOncePerRun() {
        updateInfo(false);
        open(null);
        comeBack();
        // The prompt shows after the return to the screen, so it is the latest dialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("\u09a8\u09a4\u09c1\u09a8 \u09b8\u0982\u09b8\u09cd\u0995\u09b0\u09a3", shadowOf(prompt).getMessage().toString());
        // Accepting opens the store page.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(PLAY, next().getDataString());

        // After declining and returning again, the latest dialog must still be this same object
        // and hidden, which shows no second prompt was built in this run.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        comeBack();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void aForcedUpdateCannotBePutOff() {
        updateInfo(true);
        open(null);
        comeBack();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced prompt can't be cancelled by back or an outside tap, and its negative button is
        // gone, so updating is the only way on.
        assertFalse(shadowOf(prompt).isCancelable());
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void aTappedNotificationShowsItsMessageOnce() {
        // A notification tap carries a flag marking the start as from a notification, plus the
        // title, the body and a message id.
        Intent tap = new Intent()
                .putExtra("com.talmelio.bongcross.EXTRA_START_FROM_NOTI", true)
                .putExtra("com.talmelio.bongcross.EXTRA_NOTI_TITLE", "\u0996\u09ac\u09b0")
                .putExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG", "\u09a8\u09a4\u09c1\u09a8 \u099b\u0995")
                .putExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG_ID", "18c2");
        open(tap);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("\u0996\u09ac\u09b0", shadowOf(shown).getTitle().toString());
        assertEquals("\u09a8\u09a4\u09c1\u09a8 \u099b\u0995", shadowOf(shown).getMessage().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(shown.isShowing());

        // Reopening with the same intent leaves the first dialog as the latest, so the same
        // message is not shown a second time.
        open(tap);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aKeptMessageMarksTheMessageIcon() throws Exception {
        // The service stores a type 4000 message before the screen opens; the screen must then
        // tint the message icon opaque yellow with SRC_ATOP.
        Robolectric.setupService(MessagingService.class).onMessageReceived(
                MessagingServiceTest.message("type", "4000", "msgTitle", "\u0996\u09ac\u09b0", "msgBody", "\u099b\u0995"));
        open(null);
        assertEquals(new PorterDuffColorFilter(0xFFFFFF00, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) landing.findViewById(R.id.message_icon)).getColorFilter());
    }

    @Test
    public void shareFeedbackRateAndFacebookOpenTheirApps() {
        open(null);
        landing.findViewById(R.id.share_button).performClick();
        // Share and feedback go through chooser intents, so the real intent is the EXTRA_INTENT
        // inside the started one.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(PLAY));

        landing.findViewById(R.id.feedback_button).performClick();
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@bongcross.example", mail.getDataString());

        // Rate and Facebook start their intents directly, without a chooser.
        landing.findViewById(R.id.rate_button).performClick();
        assertEquals(PLAY, next().getDataString());
        landing.findViewById(R.id.facebook_button).performClick();
        assertEquals(Intent.ACTION_VIEW, next().getAction());
    }

    private Intent fromSheet(int item) {
        // Opens the sheet, taps one item and returns what it started; the longer idle lets the
        // sheet finish closing, which is checked before the intent is read.
        landing.findViewById(R.id.menu_button).performClick();
        idle(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(item).performClick();
        idle(600);
        assertFalse(sheet.isShowing());
        return next();
    }

    @Test
    public void theMenuSheetOpensHelpAndSettings() {
        open(null);
        assertEquals(HelpActivity.class.getName(), fromSheet(R.id.sheet_help).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), fromSheet(R.id.sheet_settings).getComponent().getClassName());
    }

    @Test
    public void aCancelledPremiumPurchaseClearsTheKeptOrder() throws Exception {
        // A subscription SKU with the premium id, and a kept order id in both the account document
        // and the database receipt, make up the order that cancelling must clear.
        BillingClient.addTestSkuDetails(new SkuDetails("{\"productId\": \"bongcross_premium\", \"type\": \"subs\"}"));
        Backend.firestore("{\"accounts/" + Backend.UID + "\": {\"id\": \"" + Backend.UID + "\", \"orderId\": \"GPA.1\"}}");
        Backend.database("{\"users\": {\"" + Backend.UID + "\": {\"meta\": {\"receipt\": {\"orderId\": \"GPA.1\"}}}}}");
        open(null);
        // Passing the premium product id to onDataReceived starts the purchase flow the way the
        // screen does.
        landing.onDataReceived(landing.getString(R.string.premiumProductId));
        // The purchase update can arrive off the main thread, so each of up to 3000 rounds both
        // idles the looper and sleeps until the PURCHASE log appears.
        for (int i = 0; i < 3000 && ShadowLog.getLogsForTag("PURCHASE").isEmpty(); i++) {
            idle(10);
            Thread.sleep(5);
        }
        assertEquals("Purchase update on activity is called", ShadowLog.getLogsForTag("PURCHASE").get(0).msg);
        // Without a purchase, banner ads stay on.
        assertTrue(AppSettings.getInstance().getBoolean(landing, landing.getString(R.string.prefShowBannerAds), true));
        // the kept receipt is written null, so the tree holds nothing more, and the order id is deleted
        assertNull(Backend.tree.get("users"));
        assertFalse(Backend.docs.get("accounts/" + Backend.UID).containsKey("orderId"));
    }
}
