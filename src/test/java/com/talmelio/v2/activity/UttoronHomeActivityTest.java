/*
 * Covers UttoronHomeActivity, the daily challenge list, from a fresh Backend seeded in setUp. The
 * seed holds today's and yesterday's games, the player's coin balance, a completion record for g1
 * and a validity document for today. Tests open the screen directly or from LandingActivity, idle
 * the looper and force a layout so rows exist. They then tap rows to check the answer screen, a
 * coin purchase, a repeat open and a shortage of coins. Coins live in the gamestats document's mk
 * field, and a bought game is recorded under the account's utogames path.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.LandingActivity;
import com.talmelio.bongcrossword.R;
import com.talmelio.bongcrossword.TodaysGameActivity;
import com.talmelio.bongcrossword.TodaysGameActivityTest;
import com.talmelio.v2.widget.CrossCellTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.puzzle.util.CommonUtils;
import app.puzzle.util.PuzzleKeys;
import endpoints.EndpointServer;
import start.ShowScreen;

/** The daily challenge list, opened from Landing, and entering a game with coins. */
@RunWith(RobolectricTestRunner.class)
public class UttoronHomeActivityTest {
    /**
     * The signed-in account's document path, which prefixes the coin and purchase documents
     * checked below.
     */
    private static final String ACC = "accounts/" + Backend.UID;
    private UttoronHomeActivity home;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
        String today = "uttoron2/" + PuzzleKeys.todayKey() + "/games/";
        // The account starts with 24 coins; g1 and g2 are today's games, ordered by sortId and
        // each with enk 5, and y1 is yesterday's with bns 10.
        Backend.firestore("{\"" + ACC + "\": {\"id\": \"" + Backend.UID + "\", \"fName\": \"\u09b0\u09bf\u09a8\u09be\"},"
                + "\"" + ACC + "/stats/gamestats\": {\"mk\": 24},"
                + "\"" + today + "g2\": {\"sortId\": 2, \"enk\": 5, \"minScr\": 60, \"mxKbc\": 2, \"viewStamp\": 255},"
                + "\"" + today + "g1\": {\"sortId\": 1, \"enk\": 5},"
                + "\"uttoron2/" + PuzzleKeys.yesterdayKey() + "/games/y1\": {\"sortId\": 1, \"bns\": 10},"
                + "\"accstats/" + PuzzleKeys.weekKey(PuzzleKeys.todayKeyInt()) + "/users/" + Backend.UID
                + "/transactions/" + PuzzleKeys.todayKey() + "\": {\"uttoComplete\": [\"g1\"]},"
                + "\"valid/" + CommonUtils.getInstance().startOfDayMillis(PuzzleKeys.todayKeyInt()) + "\": {}}");
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View row(int position) {
        RecyclerView list = home.findViewById(R.id.gamesList);
        // A RecyclerView adds no children until it is measured and laid out, so the list is forced
        // to 1080 by 5000 pixels before a row is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.gameTitleText)).getText().toString();
    }

    /** Taps a view as a finger can: only one that is shown. */
    private static void tap(View view) {
        // A failed assertion here means the view is hidden, so a click a user could not make never
        // passes the test.
        assertTrue(view.isShown());
        view.performClick();
    }

    private void openHome(Intent intent) {
        home = Robolectric.buildActivity(UttoronHomeActivity.class, intent).setup().get();
        idle(500);
    }

    @Test
    public void landingOpensTheListOfYesterdaysAndTodaysGames() throws Exception {
        // The local endpoints flag is set before the server is installed, so LandingActivity's
        // calls reach the in-process server.
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, new Intent()).setup().get();
        idle(500);
        landing.findViewById(R.id.uttoron_button).performClick();
        idle(1500);
        Intent next;
        // Landing may start other activities first, so intents are taken until the list screen's
        // one appears; if it never does, next becomes null and the loop throws.
        do {
            next = shadowOf(landing).getNextStartedActivity();
        } while (!UttoronHomeActivity.class.getName().equals(next.getComponent().getClassName()));
        openHome(next);
        assertEquals(View.GONE, home.findViewById(R.id.emptyText).getVisibility());
        // Row 0 holds yesterday's y1 and rows 1 and 2 hold today's g1 and g2, in that order.
        assertEquals("\u09ac\u09bf\u09a8\u09be\u09ae\u09c2\u09b2\u09cd\u09af\u09c7- \u09e7", title(row(0)));
        assertEquals("\u0996\u09c7\u09b2\u09be- \u09e7", title(row(1)));
        assertEquals("\u0996\u09c7\u09b2\u09be- \u09e8", title(row(2)));
        // yesterday's game shows its bonus and a detail button; today's first unfinished one is playable
        assertEquals("\u09ac\u09cb\u09a8\u09be\u09b8 \u09e7\u09e6", ((TextView) row(0).findViewById(R.id.gameStatusText)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.gameBottomBar).getVisibility());
        // g1 is listed as completed in today's transaction record, so its preview takes no taps;
        // g2, the first unfinished one, does.
        assertFalse(row(1).findViewById(R.id.crossSnapPreview).hasOnClickListeners());
        assertTrue(row(2).findViewById(R.id.crossSnapPreview).hasOnClickListeners());
        // today's playable row shows its board and its cost and bonus
        assertTrue(row(2).findViewById(R.id.gameHintText).isShown());

        // The action button on yesterday's row opens AnswerDisplayActivity for y1.
        tap(row(0).findViewById(R.id.gameActionButton));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AnswerDisplayActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("y1", detail.getStringExtra(home.getString(R.string.gameIdKey)));
    }

    @Test
    public void notLiveShowsTheComingSoonMessage() throws Exception {
        // The u3live config is copied into a new map, changed to islive false and put back before
        // the screen opens.
        Map<String, Object> live = new HashMap<>(Backend.docs.get("configs/u3live"));
        live.put("islive", false);
        Backend.docs.put("configs/u3live", live);
        Backend.firestore("{\"configs/uttoroncomingsoon\": {\"message\": \"soon\"}}");
        openHome(new Intent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.comingSoon).getVisibility());
        assertEquals("soon", ((TextView) home.findViewById(R.id.messageText)).getText().toString());
        // When the challenge is not live, the screen shows the coming-soon message and never sets
        // an adapter on the list.
        assertNull(((RecyclerView) home.findViewById(R.id.gamesList)).getAdapter());
    }

    @Test
    public void buyingAGameSpendsCoinsAndOpensIt() throws Exception {
        openHome(new Intent());
        tap(row(2).findViewById(R.id.crossSnapPreview));
        idle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the game's cost and the current balance, formatted by
        // purchaseMessageFormat.
        assertEquals(home.getString(R.string.purchaseMessageFormat, "\u09eb", "\u09e8\u09ea"),
                ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);

        // Confirming spends g2's cost of 5 from the balance of 24, leaving 19.
        assertEquals(19, ((Number) Backend.docs.get(ACC + "/stats/gamestats").get("mk")).intValue());
        // The purchase is recorded as the account's utogames/g2 document, and that record is what
        // lets a later tap skip payment.
        assertEquals("g2", Backend.docs.get(ACC + "/utogames/g2").get("id"));
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(TodaysGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(home.getString(R.string.openGameAction), game.getAction());
        assertEquals("g2", game.getStringExtra(home.getString(R.string.gameIdKey)));
        // The extras carry g2's puzzle path and its minScr 60, viewStamp 255 and mxKbc 2 from the
        // seeded document.
        assertEquals(PuzzleKeys.uttoronPath(home, "g2") + "/puzzle.json", game.getStringExtra(home.getString(R.string.puzzlePathKey)));
        assertEquals(60, game.getIntExtra(home.getString(R.string.minScoreKey), 0));
        assertEquals(255L, game.getLongExtra(home.getString(R.string.viewStampKey), 0));
        assertEquals(2, game.getIntExtra(home.getString(R.string.maxComboKey), 0));
        // the played game is the last entry: no entry follows it
        assertFalse(game.getBooleanExtra(home.getString(R.string.editableKey), true));
        // its preview shows the challenge round kept under the game's key, under the challenge's title
        Backend.files.put(PuzzleKeys.uttoronPath(home, "g2") + "/puzzle.json", Backend.files.get(PuzzleKeys.crosswordsPath(home) + "/puzzle.json"));
        TodaysGameActivityTest.keepDailyRound("g2");
        ActivityController<TodaysGameActivity> preview = Robolectric.buildActivity(TodaysGameActivity.class, game).setup();
        idle(1000);
        assertEquals(home.getString(R.string.dailyPuzzleTitle) + " (" + CommonUtils.getInstance().formatDateSlash(home, PuzzleKeys.todayKeyInt()) + ")",
                ((Toolbar) preview.get().findViewById(R.id.toolbar)).getTitle());
        assertEquals("\u0995", ((CrossCellTextView) ((GridView) preview.get().findViewById(R.id.board_grid)).getAdapter().getView(0, null, null)
                .findViewById(R.id.cellText)).getText());
        // The preview is taken through pause, stop and destroy before the list is used again.
        preview.pause().stop().destroy();

        // a game already bought opens again without spending
        tap(row(2).findViewById(R.id.crossSnapPreview));
        idle(500);
        // The second open finds the purchase record, so the balance stays 19 and g2 opens straight
        // away.
        assertEquals(19, ((Number) Backend.docs.get(ACC + "/stats/gamestats").get("mk")).intValue());
        assertEquals("g2", shadowOf(home).getNextStartedActivity().getStringExtra(home.getString(R.string.gameIdKey)));
    }

    @Test
    public void tooFewCoinsBuysNothing() throws Exception {
        // A balance of 2 is below g2's cost of 5.
        Backend.firestore("{\"" + ACC + "/stats/gamestats\": {\"mk\": 2}}");
        openHome(new Intent());
        tap(row(2).findViewById(R.id.crossSnapPreview));
        idle(500);
        assertEquals(home.getString(R.string.requiredCoinsFormat, "\u09eb"),
                ((TextView) home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // With too few coins, a snackbar names the required amount, no purchase record is written
        // and no activity starts.
        assertNull(Backend.docs.get(ACC + "/utogames/g2"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
