/*
 * Exercises CrossPreviewActivity under Robolectric against the in-memory Backend. Each test writes
 * Firestore documents and a stored game file. It then opens the activity with intent extras naming
 * the user game, its state, the chapter and the chapter game. Finally it idles the main looper so
 * the asynchronous loads finish before anything is asserted. setUp reseeds the sample data and
 * marks the session signed in before every test, so each test starts from the same backend state.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import start.ShowScreen;

/** The preview of a chapter's user game with its author (nothing in the app opens this screen). */
@RunWith(RobolectricTestRunner.class)
public class CrossPreviewActivityTest {

    @Before
    public void setUp() throws Exception {
        // Reseeding before every test discards documents and files written by an earlier test.
        ShowScreen.seedSample();
        Backend.signedIn = true;
    }

    @Test
    public void showsTheGameAndItsAuthor() throws Exception {
        // The usergames document links game g7 to author1, and that account's first and last names
        // are expected joined by a space in the userName view.
        Backend.firestore("{\"usergames/g7\": {\"user\": \"author1\"},"
                + " \"accounts/author1\": {\"id\": \"author1\", \"fName\": \"\u09b0\u09be\u09b9\u09c1\u09b2\", \"lName\": \"\u09b8\u09c7\u09a8\"}}");
        // The file path is built from the author id and the game id, so both documents must agree
        // with it; the board content is the shared GAME fixture from CrossViewerActivityTest.
        Backend.files.put("bongcrossword/prod/usergames/author1/g7/0/game.json",
                CrossViewerActivityTest.GAME.getBytes(StandardCharsets.UTF_8));
        Intent open = new Intent().putExtra("com.talmelio.bongcross.ugame.id", "g7").putExtra("com.talmelio.bongcross.ugame.state", 1)
                .putExtra("com.talmelio.bongcross.ch.id", 1).putExtra("com.talmelio.bongcross.ch.id.gm.id", 2);
        CrossPreviewActivity preview = Robolectric.buildActivity(CrossPreviewActivity.class, open).setup().get();
        // One second of simulated time lets the queued Backend callbacks run; asserting earlier
        // would see the screen before its title, author panel and board are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("\u0996\u09c7\u09b2\u09be - \u09e9 (\u099a\u09cd\u09af\u09be\u09b2\u09c7\u099e\u09cd\u099c - \u09e8)", preview.getTitle().toString());
        assertEquals("\u09b0\u09be\u09b9\u09c1\u09b2 \u09b8\u09c7\u09a8", ((TextView) preview.findViewById(R.id.userName)).getText().toString());
        assertTrue(preview.findViewById(R.id.userPanel).isShown());
        assertTrue(preview.findViewById(R.id.crossSnapView).isShown());
    }

    @Test
    public void deletedGameIsToldOf() {
        // Nothing is seeded for the id "gone", so the game load fails and the activity reports it
        // with a toast rather than closing.
        Intent open = new Intent().putExtra("com.talmelio.bongcross.ugame.id", "gone").putExtra("com.talmelio.bongcross.ugame.state", 1)
                .putExtra("com.talmelio.bongcross.ch.id", 1).putExtra("com.talmelio.bongcross.ch.id.gm.id", 2);
        Robolectric.buildActivity(CrossPreviewActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Could not load game!", ShadowToast.getTextOfLatestToast());
    }
}
