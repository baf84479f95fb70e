/*
 * Seeds chapter 1 with three games, g1 to g3, written by another user, a1. The player has 5 keys
 * and progress "1X1", which makes g2 (zero-based index 1) the current game. The tests cover:
 * playing the current game, viewing a finished game's solution, skipping one's own game for a
 * reward, a reward that fails, a game deleted and restored between taps, and a game whose author
 * has no account. Dialogs are confirmed through ShadowAlertDialog, and each click is followed by a
 * looper idle so the activity's data callbacks run before the checks.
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
import com.talmelio.bongcrossword.PlayActivity;
import com.talmelio.bongcrossword.R;
import com.talmelio.bongcrossword.YesterdayAnswerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.puzzle.util.DataSync;
import callback.DataException;
import callback.ObjectListener;
import game.model.RoundResult;
import app.puzzle.util.PuzzleKeys;
import start.ShowScreen;

/** A chapter's game list: play the current game, see a finished game's solution, skip an own game for a reward. */
@RunWith(RobolectricTestRunner.class)
public class CrossChapterListActivityTest {
    /**
     * ACCOUNT is the player's account path. STAT is the chapter progress document under it.
     */
    private static final String ACCOUNT = "accounts/" + Backend.UID, STAT = ACCOUNT + "/chapterstat/chapterstat";
    /**
     * A JSON fragment that seeds the player's own account. It is added whenever a test makes the
     * player a game's author.
     */
    private static final String OWNER = "\"" + ACCOUNT + "\": {\"id\": \"" + Backend.UID
            + "\", \"fName\": \"\u09b0\u09bf\u09a8\u09be\", \"lName\": \"\u09a6\u09be\u09b8\"}";

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
        // AsyncTasks run inline, so loads and writes finish within the following idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // idList fixes the games' order, g1, g2, g3, and count 3 makes g3 the chapter's last game.
        Backend.firestore("{\"chapters/1\": {\"count\": 3, \"idList\": [\"g1\", \"g2\", \"g3\"], \"viewSnaps\": [1, 2, 3]},"
                + "\"usergames/g1\": {\"user\": \"a1\", \"viewStamp\": 1}, \"usergames/g2\": {\"user\": \"a1\", \"bravo\": 4}, \"usergames/g3\": {\"user\": \"a1\"},"
                + "\"accounts/a1\": {\"id\": \"a1\", \"fName\": \"\u09ae\u09bf\u09a4\u09be\", \"lName\": \"\u09b8\u09c7\u09a8\"},"
                + "\"" + ACCOUNT + "/stats/gamestats\": {\"mk\": 5}, \"" + STAT + "\": {\"current\": \"1X1\"}}");
    }

    /**
     * Opens chapter 1 at the given zero-based game index, marked not complete, and idles once so
     * the game and its author load.
     */
    private static CrossChapterListActivity open(int game) {
        Intent intent = new Intent().putExtra("com.talmelio.bongcross.ch.id", 1)
                .putExtra("com.talmelio.bongcross.ch.id.gm.id", game).putExtra("com.talmelio.bongcross.ch.is.complete", false);
        CrossChapterListActivity list = Robolectric.buildActivity(CrossChapterListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void playsTheCurrentGameAndShowsAFinishedOnesSolution() {
        // g2 is open and its author is a1, whose name is shown.
        CrossChapterListActivity list = open(1);
        assertEquals("\u09ae\u09bf\u09a4\u09be \u09b8\u09c7\u09a8", ((TextView) list.findViewById(R.id.authorName)).getText().toString());
        // The reward button is hidden because the player is not the author.
        assertEquals(View.GONE, list.findViewById(R.id.rewardButton).getVisibility());

        // Tag "0" is g1, which is before the current game and so counts as finished.
        list.findViewById(R.id.chapterGrid).findViewWithTag("0").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.solutionButton).performClick();
        Intent solution = shadowOf(list).getNextStartedActivity();
        assertEquals(YesterdayAnswerActivity.class.getName(), solution.getComponent().getClassName());
        // The solution path is built from the author a1, the game g1 and "/0/game.json".
        assertEquals("bongcrossword/prod/usergames/a1/g1/0/game.json", solution.getStringExtra(list.getString(R.string.extraSource)));
        // A finished game cannot be played again, so the play button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.playButton).getVisibility());

        list.findViewById(R.id.chapterGrid).findViewWithTag("1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries game id 202. The same id is saved as the round result under
        // porboPath, which is read back below.
        assertEquals(202, play.getIntExtra(list.getString(R.string.extraGameId), -1));
        assertEquals("g2", play.getStringExtra(list.getString(R.string.extraGameDocId)));
        assertTrue(list.isFinishing());
        // The one-element array lets the anonymous listener hand its result out. Because the load
        // answers on the main looper, the array is read only after the idle.
        RoundResult[] round = new RoundResult[1];
        DataSync.getInstance().loadObject(list, PuzzleKeys.porboPath(list), RoundResult.class, new ObjectListener() {
            public void onSuccess(Object result) { round[0] = (RoundResult) result; }
            public void onError(DataException error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(202, round[0].getId());
    }

    @Test
    public void ownerSkipsOwnGameForTheReward() throws Exception {
        // g2 is now the player's own game, and OWNER seeds their account so the author name can
        // load.
        Backend.firestore("{\"usergames/g2\": {\"user\": \"" + Backend.UID + "\"}, " + OWNER + "}");
        CrossChapterListActivity list = open(1);
        assertEquals(list.getString(R.string.ownerLabel), ((TextView) list.findViewById(R.id.statusText)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.playButton).getVisibility());

        list.findViewById(R.id.rewardButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The keys go from the seeded 5 to 15, so the reward adds 10.
        assertEquals(15, ((Number) Backend.docs.get(ACCOUNT + "/stats/gamestats").get("mk")).intValue());
        // Progress moves from "1X1" to "1X2", and a new list opens at game 2.
        assertEquals("1X2", Backend.docs.get(STAT).get("current"));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CrossChapterListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("com.talmelio.bongcross.ch.id.gm.id", -1));
        assertTrue(list.isFinishing());
    }

    @Test
    public void ownersLastGameLeadsToTheNextChapter() throws Exception {
        // With progress "1X2", g3 at index 2 is the last of the chapter's 3 games, so its reward
        // moves progress to "2X0" and returns to the chapter home.
        Backend.firestore("{\"usergames/g3\": {\"user\": \"" + Backend.UID + "\"}, " + OWNER + ", \"" + STAT + "\": {\"current\": \"1X2\"}}");
        CrossChapterListActivity list = open(2);
        list.findViewById(R.id.rewardButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2X0", Backend.docs.get(STAT).get("current"));
        assertEquals(CrossChapterHomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedRewardIsToldAndFreesTheScreen() throws Exception {
        Backend.firestore("{\"usergames/g2\": {\"user\": \"" + Backend.UID + "\"}, " + OWNER + "}");
        // Without the player's gamestats document the reward write fails.
        Backend.docs.remove(ACCOUNT + "/stats/gamestats");
        CrossChapterListActivity list = open(1);
        list.findViewById(R.id.rewardButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog is dismissed even though the reward failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(list.getString(R.string.errorMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletedGameIsToldAndLoadsOnALaterTap() throws Exception {
        // Without g2 the first load fails with a toast, but the list stays open.
        Backend.docs.remove("usergames/g2");
        CrossChapterListActivity list = open(1);
        assertEquals("Could not load game!", ShadowToast.getTextOfLatestToast());

        // Restoring g2 shows that tapping its cell loads the game again instead of reusing the
        // failure.
        Backend.firestore("{\"usergames/g2\": {\"user\": \"a1\"}}");
        list.findViewById(R.id.chapterGrid).findViewWithTag("1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u09ae\u09bf\u09a4\u09be \u09b8\u09c7\u09a8", ((TextView) list.findViewById(R.id.authorName)).getText().toString());
    }

    @Test
    public void gameOfAMissingAuthorClosesTheList() throws Exception {
        // The author "gone" has no account document, so the game cannot be shown and the list
        // closes.
        Backend.firestore("{\"usergames/g2\": {\"user\": \"gone\"}}");
        CrossChapterListActivity list = open(1);
        assertEquals("\u09a6\u09c1\u0983\u0996\u09bf\u09a4 \u0996\u09c7\u09b2\u09be\u099f\u09bf \u09a6\u09c7\u0996\u09be\u09a8 \u09b8\u09ae\u09cd\u09ad\u09ac \u09b9\u09df\u09a8\u09bf", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }
}
