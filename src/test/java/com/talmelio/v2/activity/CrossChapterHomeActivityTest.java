/*
 * Seeds a three-chapter metadata document, the player's account with creatorStatus 0, and chapter
 * progress "1X2". It then opens the chapter home screen. The grid enables chapters up to the
 * current one, and tapping a cell starts the chapter list with the chapter and game numbers.
 * Applying as an author writes a new creatorStatus and swaps the applied and not-applied panels. A
 * first visit with no progress document seeds it.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import start.ShowScreen;

/** Chapter home: the chapter grid from the player's progress, and applying as an author. */
@RunWith(RobolectricTestRunner.class)
public class CrossChapterHomeActivityTest {
    /**
     * The signed-in player's account document path. The chapter progress lives under it.
     */
    private static final String ACCOUNT = "accounts/" + Backend.UID;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
        Backend.firestore("{\"chapters/metadata\": {\"count\": 3}, \"" + ACCOUNT + "\": {\"id\": \"" + Backend.UID
                + "\", \"fName\": \"\u09b0\u09bf\u09a8\u09be\", \"lName\": \"\u09a6\u09be\u09b8\", \"creatorStatus\": 0}, \""
                + ACCOUNT + "/chapterstat/chapterstat\": {\"current\": \"1X2\"}}");
    }

    /**
     * Grid cells are tagged with zero-based indices, so chapter number 2 is the cell tagged "1".
     */
    private static View cell(CrossChapterHomeActivity home, int number) {
        return home.findViewById(R.id.chapterGrid).findViewWithTag(String.valueOf(number - 1));
    }

    @Test
    public void gridOpensTheCurrentChapterAndTheTermsApplyAsAuthor() {
        CrossChapterHomeActivity home = Robolectric.buildActivity(CrossChapterHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("\u09e8", ((TextView) cell(home, 2)).getText().toString());
        // Progress "1X2" makes zero-based chapter 1, cell 2, the current one, so cell 3 is still
        // locked.
        assertFalse(cell(home, 3).isEnabled());
        cell(home, 2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(CrossChapterListActivity.class.getName(), list.getComponent().getClassName());
        // Both numbers from "1X2" are passed on: chapter id 1 and game 2. The chapter is marked
        // not complete.
        assertEquals(1, list.getIntExtra("com.talmelio.bongcross.ch.id", -1));
        assertEquals(2, list.getIntExtra("com.talmelio.bongcross.ch.id.gm.id", -1));
        assertFalse(list.getBooleanExtra("com.talmelio.bongcross.ch.is.complete", true));

        assertEquals(View.VISIBLE, home.findViewById(R.id.authorNotApplied).getVisibility());
        home.findViewById(R.id.createButton).performClick();
        // Confirming the terms dialog sends the author application.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After applying, the account's creatorStatus changes from the seeded 0 to 666.
        assertEquals(666, ((Number) Backend.docs.get(ACCOUNT).get("creatorStatus")).intValue());
        assertEquals(View.VISIBLE, home.findViewById(R.id.authorApplied).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.authorNotApplied).getVisibility());

        home.findViewById(R.id.tutorialButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(GameEditHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstVisitSeedsTheProgress() {
        // Without a progress document the screen behaves as on a first visit.
        Backend.docs.remove(ACCOUNT + "/chapterstat/chapterstat");
        CrossChapterHomeActivity home = Robolectric.buildActivity(CrossChapterHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The seeded progress is "0X0", so only the first chapter cell is enabled.
        assertEquals("0X0", Backend.docs.get(ACCOUNT + "/chapterstat/chapterstat").get("current"));
        assertTrue(cell(home, 1).isEnabled());
        assertFalse(cell(home, 2).isEnabled());
    }
}
