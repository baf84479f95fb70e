/*
 * Seeds usergames documents, with the game helper building each JSON entry, and opens the list of
 * the signed-in player's own games. It checks filtering by owner, newest-first order, the retry
 * and details buttons on each card, and paging when more games exist than fit on one page. Opening
 * a game's details starts the solution screen with that game's file path and closes the list.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.R;
import com.talmelio.bongcrossword.YesterdayAnswerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import start.ShowScreen;

/** My published crosswords: the player's own games, newest first, with their review state. */
@RunWith(RobolectricTestRunner.class)
public class CreateCrossListActivityTest {

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
    }

    /**
     * srtId is the user, "_1_", and the stamp without its first character: stamp "11000" gives
     * "<user>_1_1000". Snapshot and viewStamp are the same for every game.
     */
    private static String game(String id, String user, String stamp) {
        return "\"usergames/" + id + "\": {\"user\": \"" + user + "\", \"srtId\": \"" + user + "_1_" + stamp.substring(1)
                + "\", \"stamp\": " + stamp + ", \"snapshot\": \"\u0995X\u0996\", \"viewStamp\": 3}";
    }

    /**
     * 100 ms of looper time after setup lets the games query answer and the cards be added.
     */
    private static CreateCrossListActivity open() {
        CreateCrossListActivity list = Robolectric.buildActivity(CreateCrossListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    @Test
    public void listsOwnGamesAndOpensOne() throws Exception {
        // w3 belongs to another user, so only w1 and w2 appear. w2 has the larger stamp (52000),
        // so it comes first.
        Backend.firestore("{" + game("w1", Backend.UID, "11000") + ", " + game("w2", Backend.UID, "52000") + ", "
                + game("w3", "other", "13000") + "}");
        CreateCrossListActivity list = open();
        ViewGroup cards = list.findViewById(R.id.gamesList);
        assertEquals(2, cards.getChildCount());
        // The first card is w2, which shows the retry review state.
        View retried = cards.getChildAt(0);
        assertEquals(list.getString(R.string.reviewStatusRetry), ((TextView) retried.findViewById(R.id.reviewStatusText)).getText().toString());
        // Retry asks for confirmation in a dialog instead of acting at once.
        retried.findViewById(R.id.reviewRetryButton).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The second card, w1, has no retry button.
        assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.reviewRetryButton).getVisibility());

        cards.getChildAt(1).findViewById(R.id.reviewDetailsButton).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(YesterdayAnswerActivity.class.getName(), open.getComponent().getClassName());
        // The path is built from the owner's id, the game id and "/0/game.json".
        assertEquals("bongcrossword/prod/usergames/" + Backend.UID + "/w1/0/game.json", open.getStringExtra(list.getString(R.string.gamePathKey)));
        assertTrue(list.isFinishing());
    }

    @Test
    public void fullPageTurnsToTheNext() throws Exception {
        StringBuilder games = new StringBuilder("{");
        // i runs from 10 to 60, so 51 games with stamps "110" to "160". A page holds 50, leaving
        // w10, the oldest, alone on page 2.
        for (int i = 10; i < 61; i++) games.append(i > 10 ? ", " : "").append(game("w" + i, Backend.UID, "1" + i));
        Backend.firestore(games.append("}").toString());
        CreateCrossListActivity list = open();
        assertEquals(50, ((ViewGroup) list.findViewById(R.id.gamesList)).getChildCount());
        // The next-page control is looked up through the window's decor view rather than through
        // the activity.
        list.getWindow().getDecorView().findViewById(R.id.nextPage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup cards = list.findViewById(R.id.gamesList);
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).findViewById(R.id.reviewDetailsButton).performClick();
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra(list.getString(R.string.gamePathKey)).contains("/w10/"));
    }
}
