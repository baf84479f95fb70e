/*
 * Drives the launcher against a local endpoint server and the Backend class. A sign-in result with
 * no profile leads to CreateAccountActivity. A signed-in account with a stored profile goes on to
 * Landing. A loading dialog shown after sign-in is gone once the screen has been left, resumed and
 * has moved on. Every test finds the next started screen through nextScreen, after setUp has
 * seeded sample data and switched endpoints to local.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.Backend;
import com.google.firebase.auth.FirebaseAuth;

import endpoints.EndpointServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import start.ShowScreen;

/** The launcher: Google sign-in, and a returning account on to Landing. */
@RunWith(RobolectricTestRunner.class)
public class StarterActivityTest {

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        // Sample data and the local-endpoints property are in place before the server is installed
        // and before any screen is built.
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
    }

    /** Lets the screen's time pass (its board animation steps on a thread of its own) until it starts the next screen. */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        // Runs at most 200 rounds of 100 ms looper time, about 20 seconds, with a 5 ms real sleep
        // so the animation thread can run. getNextStartedActivity removes the intent it returns,
        // so each started screen is reported once.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(5);
        }
        throw new AssertionError("no next screen");
    }

    @Test
    public void signInWithoutProfileOpensCreateAccount() throws Exception {
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        starter.findViewById(R.id.google_sign_in_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(starter).getNextStartedActivityForResult();
        // The request's own intent comes back as the result data with RESULT_OK, which the screen
        // takes as a completed sign-in.
        shadowOf(starter).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);

        assertEquals(CreateAccountActivity.class.getName(), nextScreen(starter).getComponent().getClassName());
        assertEquals(Backend.UID, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void returningAccountGoesToLandingWithItsPuzzles() throws Exception {
        // A profile document for Backend.UID, together with signedIn set, makes this a returning
        // account, so no button press is needed.
        Backend.firestore("{\"accounts/" + Backend.UID + "\": {\"id\": \"" + Backend.UID
                + "\", \"fName\": \"\u09b0\u09bf\u09a8\u09be\", \"lName\": \"\u09a6\u09be\u09b8\"}}");
        Backend.signedIn = true;
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        Intent landing = nextScreen(starter);
        assertTrue(starter.isFinishing());
        // On its way to Landing, the launcher writes Backend.EMAIL into the stored account
        // document.
        assertEquals(Backend.EMAIL, Backend.docs.get("accounts/" + Backend.UID).get("email"));

        // Landing is built from the exact intent the launcher started, so its welcome text and
        // enabled day buttons come from that account's data.
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u09b8\u09cd\u09ac\u09be\u0997\u09a4\u09ae, \u09b0\u09bf\u09a8\u09be",
                ((TextView) activity.findViewById(R.id.welcome_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.today_button).isEnabled());
        assertTrue(activity.findViewById(R.id.yesterday_button).isEnabled());
    }

    @Test
    public void theSignInDialogGoesAfterTheAppIsLeftAndResumed() throws Exception {
        ActivityController<StarterActivity> screen = Robolectric.buildActivity(StarterActivity.class).setup();
        StarterActivity starter = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        starter.findViewById(R.id.google_sign_in_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(starter).getNextStartedActivityForResult();
        shadowOf(starter).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Leaving and resuming while the loading dialog is up is the case under test; by the time
        // the next screen starts, the dialog must be dismissed.
        screen.pause().stop().restart().resume();
        nextScreen(starter);
        assertFalse(loading.isShowing());
    }
}
