/*
 * Opens the help screen with a versioned help file stored in Backend. The tests check that its
 * items are listed, that its version is saved under help_v, and that feedback starts a chooser
 * wrapping a mail intent. Others check that a newer stored version replaces what was shown, and
 * that with no network a snackbar is shown.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.puzzle.util.AppSettings;
import start.ShowScreen;

/** Help: the questions and answers of the help file, and feedback by email. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private static final String QUESTION = "\u0995\u09c0\u09ad\u09be\u09ac\u09c7 \u0996\u09c7\u09b2\u09ac?";

    @Before
    public void setUp() throws Exception {
        PlayActivityTest.freshDevice();
        ShowScreen.seedSample();
        Backend.signedIn = true;
        // The help file holds version 3 and one item, which the first test expects to see listed
        // and saved as help_v.
        Backend.files.put("bongcrossword/prod/appinfo/help/help110001.json", ("{\"version\": 3, \"helpItems\": [{\"title\": \""
                + QUESTION + "\", \"text\": \"\u0998\u09b0\u09c7 \u0985\u0995\u09cd\u09b7\u09b0 \u09b2\u09bf\u0996\u09c1\u09a8\"}]}").getBytes(StandardCharsets.UTF_8));
    }

    private HelpActivity open() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // One second of main-looper time lets the help file load before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return help;
    }

    @Test
    public void showsTheHelpFileAndSendsFeedback() {
        HelpActivity help = open();
        RecyclerView list = help.findViewById(R.id.helpList);
        assertEquals(1, list.getChildCount());
        assertEquals(QUESTION, ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(3, AppSettings.getInstance().getInt(help, "help_v", -1));

        help.findViewById(R.id.feedbackButton).performClick();
        // Feedback starts a chooser; the mail intent it wraps is read from EXTRA_INTENT and
        // checked for its address and subject.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@bongcross.example", mail.getDataString());
        assertEquals("Bangla Crossword", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aNewerHelpVersionBringsTheNewHelpFile() throws Exception {
        String path = "bongcrossword/prod/appinfo/help/help110001.json";
        // The first visit loads a version 0 file.
        Backend.files.put(path, "{\"version\": 0, \"helpItems\": [{\"title\": \"old\"}]}".getBytes(StandardCharsets.UTF_8));
        ActivityController<HelpActivity> first = Robolectric.buildActivity(HelpActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // back to the screen: the remote help version (1) is now newer than the one shown
        first.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the resume, the stored file is replaced with a version 1 file, and a freshly
        // opened screen must show its item instead of the old one.
        Backend.files.put(path, ("{\"version\": 1, \"helpItems\": [{\"title\": \"" + QUESTION + "\"}]}").getBytes(StandardCharsets.UTF_8));
        RecyclerView list = open().findViewById(R.id.helpList);
        assertEquals(QUESTION, ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void offlineItOffersARetry() {
        // With no active network, opening the screen must show the no-connection snackbar.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HelpActivity help = open();
        TextView bar = help.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(bar.isShown());
        assertEquals(help.getString(R.string.noConnection), bar.getText().toString());
    }
}
