/*
 * Tests MeritListActivity, which lists accounts whose weekly score key belongs to the current
 * week, ordered by score and paged. seed() writes one account whose scoreW is the week key
 * followed by a six-digit zero-padded score. open() builds the activity and idles so the query
 * completes. row() then reads the rank, name and score text of one list row. An empty result shows
 * a snackbar whose action reloads the list.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.ProfileActivityTest;
import com.talmelio.bongcrossword.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.puzzle.util.PuzzleKeys;
import start.ShowScreen;

/** The weekly merit list: this week's accounts by weekly score, the three best scores ranked 1-3. */
@RunWith(RobolectricTestRunner.class)
public class MeritListActivityTest {
    /**
     * The current week is taken from yesterday's date, and the scores below are built on this key
     * so they count as this week's.
     */
    private static final String WEEK = PuzzleKeys.weekKey(PuzzleKeys.yesterdayKeyInt());
    private MeritListActivity merits;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
    }

    /**
     * For example, WEEK + "000250" stores a score of 250 for the week; every seeded account gets
     * the same last name.
     */
    private static void seed(String id, String name, String scoreKey) throws Exception {
        Backend.firestore("{\"accounts/" + id + "\": {\"fName\": \"" + name + "\", \"lName\": \"\u09b0\u09be\u09af\u09bc\", \"scoreW\": \"" + scoreKey + "\"}}");
    }

    private void open() {
        merits = Robolectric.buildActivity(MeritListActivity.class).setup().get();
        // One second of idle lets the list query and the RecyclerView binding finish before rows
        // are read.
        ProfileActivityTest.idle(1000);
        list = merits.findViewById(R.id.meritRecycler);
    }

    private String row(int position) {
        // Only laid-out children can be read, so the position must be among the rows on screen.
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.meritRank)).getText() + " " + ((TextView) row.findViewById(R.id.meritName)).getText()
                + " " + ((TextView) row.findViewById(R.id.meritScore)).getText();
    }

    @Test
    public void ranksThisWeeksScores() throws Exception {
        seed("a", "\u0985\u09ae\u09b2", WEEK + "000250");
        seed("b", "\u09ac\u09bf\u09ae\u09b2", WEEK + "000300");
        seed("c", "\u0995\u09ae\u09b2", WEEK + "000250");
        seed("d", "\u09a6\u09c0\u09aa", WEEK + "000100");
        seed("e", "\u098f\u09b7\u09be", WEEK + "000040");
        // The account with the highest score, 900, is keyed to the previous week, so it is left
        // out and five rows remain.
        seed("old", "\u09aa\u09c1\u09b0\u09cb", PuzzleKeys.previousWeekKey(PuzzleKeys.yesterdayKeyInt()) + "000900");
        open();

        assertEquals(5, list.getChildCount());
        assertEquals("\u09e7 \u09ac\u09bf\u09ae\u09b2 \u09b0\u09be\u09af\u09bc \u09e9\u09e6\u09e6", row(0));
        // The two accounts scoring 250 are expected with the same rank string, with c listed
        // before a.
        assertEquals("\u09e8 \u0995\u09ae\u09b2 \u09b0\u09be\u09af\u09bc \u09e8\u09eb\u09e6", row(1));
        assertEquals("\u09e8 \u0985\u09ae\u09b2 \u09b0\u09be\u09af\u09bc \u09e8\u09eb\u09e6", row(2));
        assertEquals("\u09e9 \u09a6\u09c0\u09aa \u09b0\u09be\u09af\u09bc \u09e7\u09e6\u09e6", row(3));
        // The expected rank string for the fifth row differs from the rank used for 100.
        assertEquals("\u09eb \u098f\u09b7\u09be \u09b0\u09be\u09af\u09bc \u09ea\u09e6", row(4));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Scores run from 1000 down to 946, each padded to six digits by %06d, so the order is p0
        // to p54.
        for (int i = 0; i < 55; i++) seed("p" + i, "\u09a8\u09be\u09ae", WEEK + String.format("%06d", 1000 - i));
        open();
        // The first page holds 50 accounts, leaving 5 for the next page.
        assertEquals(50, list.getChildCount());

        // Scrolling far past the end reaches the last row, which requests the next page; two
        // seconds of idle let it load and bind.
        list.scrollBy(0, 100000);
        ProfileActivityTest.idle(2000);
        assertEquals(55, list.getChildCount());
    }

    @Test
    public void emptyListOffersRetry() throws Exception {
        open();
        TextView message = merits.findViewById(com.google.android.material.R.id.snackbar_text);
        // With no accounts this week, the list is empty and the snackbar shows the expected text.
        assertEquals("\u09a6\u09c1\u0983\u0996\u09bf\u09a4, \u09a4\u09be\u09b2\u09bf\u0995\u09be \u09a6\u09c7\u0996\u09be\u09a8\u09cb \u09b8\u09ae\u09cd\u09ad\u09ac \u09b9\u09df\u09a8\u09bf\u0964", message.getText().toString());

        seed("a", "\u0985\u09ae\u09b2", WEEK + "000250");
        ((ViewGroup) message.getParent()).getChildAt(1).performClick();
        ProfileActivityTest.idle(1000);
        assertEquals(1, list.getChildCount());
    }
}
