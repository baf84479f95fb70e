/*
 * Walks a signed-in user with no account document from the starter screen to the sign-up form. It
 * submits invalid and then valid Bengali names, and checks the account, stats and meta documents
 * written and the welcome text on the form and later on Landing. Two more tests cover signing out
 * while the form is open and deleting a selection with the on-screen keyboard.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.Backend;
import com.google.firebase.auth.FirebaseAuth;
import com.talmelio.bongfloatkeyboard.component.KeyGridView;

import endpoints.EndpointServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import start.ShowScreen;

/** A signed-in account without a profile registers its Bengali name and goes on to Landing. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {
    private static final String FIRST = "\u09b0\u09bf\u09a8\u09be", LAST = "\u09a6\u09be\u09b8";
    private static final String WELCOME = "\u09b8\u09cd\u09ac\u09be\u0997\u09a4\u09ae, " + FIRST;
    private CreateAccountActivity form;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
        Backend.signedIn = true;
    }

    /**
     * Fills both name fields, presses sign up and lets a second of main-looper time pass. It
     * returns the error of the given field layout, so null means that field passed.
     */
    private CharSequence submit(String first, String last, int layout) {
        ((TextView) form.findViewById(R.id.firstNameField)).setText(first);
        ((TextView) form.findViewById(R.id.lastNameField)).setText(last);
        form.findViewById(R.id.signUpButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextInputLayout) form.findViewById(layout)).getError();
    }

    @Test
    public void bengaliNameCreatesTheAccount() throws Exception {
        ActivityController<StarterActivity> starter = Robolectric.buildActivity(StarterActivity.class).setup();
        // The form is opened with the intent the starter sent next, so it receives whatever the
        // starter passes.
        Intent next = StarterActivityTest.nextScreen(starter.get());
        starter.pause().stop();
        form = Robolectric.buildActivity(CreateAccountActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(form.getString(R.string.firstNameError), submit("", LAST, R.id.firstNameLayout).toString());
        // An empty first name fails on the first field, and a Latin last name fails on the
        // last-name field.
        assertEquals(form.getString(R.string.lastNameError), submit(FIRST, "Das", R.id.lastNameLayout).toString());
        assertNull(submit(FIRST, LAST, R.id.lastNameLayout));
        // Four more seconds let the account writes finish and the welcome text appear before the
        // form closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(WELCOME, ((TextView) form.findViewById(R.id.statusText)).getText().toString());
        assertTrue(form.isFinishing());
        String account = "accounts/" + Backend.UID;
        assertEquals(LAST, Backend.docs.get(account).get("lName"));
        // A new account's stats start with mk at 24.
        assertEquals(24, ((Number) Backend.docs.get(account + "/stats/gamestats").get("mk")).intValue());
        assertEquals(Backend.EMAIL, Backend.docs.get(account + "/meta/meta").get("email"));

        // Restarting the starter makes it choose again now that the account exists, and its next
        // intent opens Landing with the same welcome.
        starter.restart();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, StarterActivityTest.nextScreen(starter.get())).setup().get();
        assertEquals(WELCOME, ((TextView) landing.findViewById(R.id.welcome_text)).getText().toString());
    }

    @Test
    public void signingOutOnTheFormLeavesItOpen() {
        form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Signing out while the form is open must leave the sign-up button visible.
        FirebaseAuth.getInstance().signOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.signUpButton).getVisibility());
    }

    @Test
    public void deletingASelectionOnTheKeyboardDropsOnlyThatRange() {
        form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        EditText first = form.findViewById(R.id.firstNameField);
        first.setText(FIRST + FIRST);
        first.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // FIRST is four characters long, so the range 4 to 8 selects the second copy.
        first.setSelection(4, 8);
        KeyGridView keys = form.findViewById(R.id.keyGrid);
        // The delete key is the second-to-last item of the keyboard grid. Clicking it with a
        // selection must remove just those four characters, leaving one copy.
        int delete = keys.getAdapter().getCount() - 2;
        keys.performItemClick(keys.getAdapter().getView(delete, null, keys), delete, delete);
        assertEquals(FIRST, first.getText().toString());
    }
}
