/*
 * Drives the answer screen end to end over Backend's in-memory documents. A saved round of
 * yesterday's sample puzzle is checked from the yesterday screen, and the answer screen then
 * scores it and writes the game, stats and month-stats documents. Other tests leave and return
 * during the reveal, rate the puzzle through a dialog and a started service, and preview a chapter
 * game whose bravo raises its author's count. Loading and the reveal finish asynchronously, so
 * each test polls view state (visibility or alpha) with waitFor before asserting.
 */
package com.talmelio.bongcrossword;

import static com.talmelio.bongcrossword.YesterdayAnswerActivityTest.fromLanding;
import static com.talmelio.bongcrossword.YesterdayAnswerActivityTest.putUserGame;
import static com.talmelio.bongcrossword.YesterdayAnswerActivityTest.saveRound;
import static com.talmelio.bongcrossword.YesterdayAnswerActivityTest.waitFor;
import static com.talmelio.bongcrossword.YesterdayAnswerActivityTest.yesterdayRound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.Backend;
import com.talmelio.services.TalkService;

import endpoints.EndpointServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import app.puzzle.util.CommonUtils;
import app.puzzle.util.PuzzleKeys;
import start.ShowScreen;

/** Scoring yesterday's round and saving the stats, rating the puzzle, and a chapter game's preview with its bravo. */
@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Path of the signed-in user's account document; every stats, game and chapter path below
     * hangs off it.
     */
    private final String acc = "accounts/" + Backend.UID;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
        // Every test starts from these stats (mc 0, lmi -1, mk 24), so the expected values after a
        // round, such as mc 1 and mk 26, are relative to them.
        Backend.firestore("{\"" + acc + "\": {\"id\": \"" + Backend.UID + "\"}, \"" + acc
                + "/stats/gamestats\": {\"hs\": 0, \"mc\": 0, \"s3\": 0, \"lmi\": -1, \"mk\": 24, \"kbc\": 3}}");
    }

    @Test
    public void checkAnswerScoresTheRoundAndSavesStats() throws Exception {
        // 7 of the sample's 14 cells right (50%: two stars), one wrong
        saveRound(app, yesterdayRound(app), "\u0986", "\u0995\u09be", "\u09b6", "", "", "\u09ac", "\u0987", "", "\u09ae", "", "\u09b8\u09be", "", "", "\u0995\u09bf");
        YesterdayAnswerActivity yesterday = Robolectric.buildActivity(YesterdayAnswerActivity.class, fromLanding(app)).setup().get();
        View check = yesterday.findViewById(R.id.checkAnswerButton);
        // Loading is asynchronous, so the test polls until the check button is visible before
        // clicking it.
        waitFor(() -> check.getVisibility() == View.VISIBLE);
        check.performClick();
        waitFor(() -> shadowOf(yesterday).peekNextStartedActivity() != null);
        Intent next = shadowOf(yesterday).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, next).setup().get();
        View nextButton = answer.findViewById(R.id.nextButton);
        // Full alpha on the next button marks the end of the reveal; only then are the game and
        // stats documents read.
        waitFor(() -> nextButton.getAlpha() == 1f);

        String day = PuzzleKeys.yesterdayKey();
        Map<String, Object> game = Backend.docs.get(acc + "/games/" + day);
        assertEquals(50L, ((Number) game.get("score")).longValue());
        assertEquals(2L, ((Number) game.get("star")).longValue());
        assertEquals(true, game.get("scoresAvailable"));
        Map<String, Object> stats = Backend.docs.get(acc + "/stats/gamestats");
        // After one round from the seeded stats, mc goes from 0 to 1, lmi takes yesterday's key,
        // s2 becomes 1 and mk goes from 24 to 26.
        assertEquals("1 " + day + " 1 26", stats.get("mc") + " " + stats.get("lmi") + " " + stats.get("s2") + " " + stats.get("mk"));
        assertEquals(50, ((Number) Backend.docs.get(acc + "/monthstats/" + CommonUtils.monthLabel(PuzzleKeys.yesterdayKeyInt())).get("msR")).intValue());
        assertTrue(answer.findViewById(R.id.starTwo).isSelected());
        assertFalse(answer.findViewById(R.id.starThree).isSelected());
    }

    @Test
    public void leavingDuringTheRevealAndComingBackFinishesIt() throws Exception {
        saveRound(app, yesterdayRound(app), "\u0986");
        ActivityController<AnswerActivity> screen = Robolectric.buildActivity(AnswerActivity.class, new Intent(app, AnswerActivity.class)).setup();
        View overlay = screen.get().findViewById(R.id.loadingOverlay), next = screen.get().findViewById(R.id.nextButton);
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // Pauses, stops and restarts the activity mid-reveal. On resume the reveal must still run
        // to the end and the overlay must stay hidden.
        screen.pause().stop().restart().resume();
        waitFor(() -> next.getAlpha() == 1f);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void nextRatesYesterdaysPuzzle() throws Exception {
        // Switches endpoint calls to the local server installed next, which the review service
        // later uses to write its document.
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
        saveRound(app, yesterdayRound(app), "\u0986");
        // the intent that Yesterday's "check answer" sends
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, new Intent(app, AnswerActivity.class)).setup().get();
        View next = answer.findViewById(R.id.nextButton);
        waitFor(() -> next.getAlpha() == 1f);
        next.performClick();
        while (shadowOf(answer.getApplication()).getNextStartedService() != null) ; // the stats backup
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RatingDialog);
        Dialog rating = ShadowDialog.getLatestDialog();

        // no star chosen: the bar shakes and nothing is sent
        rating.findViewById(R.id.submitButton).performClick();
        assertNull(shadowOf(answer.getApplication()).getNextStartedService());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) rating.findViewById(R.id.ratingComment)).setText("\u09ad\u09be\u09b2\u09cb");
        rating.findViewById(R.id.submitButton).performClick();
        assertEquals(View.VISIBLE, rating.findViewById(R.id.ratingThanks).getVisibility());
        // The thanks text is shown first; after two seconds of main-looper time the dialog must
        // have closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(rating.isShowing());

        Intent review = shadowOf(answer.getApplication()).getNextStartedService();
        // The review is delivered by running the service intent the dialog started; its document
        // lands under the puzzle's reviews path for this user.
        Robolectric.buildService(TalkService.class, review).create().startCommand(0, 1);
        String doc = "reviews/" + PuzzleKeys.yesterdayKey() + "/users/" + Backend.UID;
        waitFor(() -> Backend.docs.containsKey(doc));
        assertEquals(4L, ((Number) Backend.docs.get(doc).get("ratenum")).longValue());
        assertEquals("\u09ad\u09be\u09b2\u09cb", Backend.docs.get(doc).get("ratetxt"));
    }

    @Test
    public void previewOfAChapterGameSendsBravo() throws Exception {
        // a chapter game whose draft holds the sample's solution, and the player's round of it
        String path = "bongcrossword/prod/usergames/author1/game7/0/game.json";
        putUserGame(path);
        // The chapter stat starts at 2X4 and the game's bravo count at 2, so the test expects 2X5
        // and 3 afterwards.
        Backend.firestore("{\"usergames/game7\": {\"bravo\": 2, \"user\": \"author1\"}, \"" + acc
                + "/chapterstat/chapterstat\": {\"current\": \"2X4\"}}");
        saveRound(app, PuzzleKeys.porboPath(app), "\u0986", "\u0995\u09be", "\u09b6");
        // The preview intent carries the draft path, puzzle id game7, chapter 2, question index 4
        // and question count 10.
        Intent preview = new Intent(app, AnswerActivity.class).setAction(app.getString(R.string.actionPreview))
                .putExtra(app.getString(R.string.keyDraftPath), path).putExtra(app.getString(R.string.keyPuzzleId), "game7")
                .putExtra(app.getString(R.string.keyChapter), 2).putExtra(app.getString(R.string.keyQuestionIndex), 4)
                .putExtra(app.getString(R.string.keyQuestionCount), 10);
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, preview).setup().get();
        View bravo = answer.findViewById(R.id.bravoButton);
        waitFor(() -> bravo.getAlpha() == 1f);
        // 3 of 14 cells right (21%): one star, and the chapter moves on to its next game
        assertEquals("2X5", Backend.docs.get(acc + "/chapterstat/chapterstat").get("current"));
        // mk rises from the seeded 24 to 25 for this one-star round.
        assertEquals(25, ((Number) Backend.docs.get(acc + "/stats/gamestats").get("mk")).intValue());

        bravo.performClick();
        // Confirming the dialog sends the bravo. The test waits for the game's count to reach 3,
        // then idles so the result message dialog is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm).performClick();
        waitFor(() -> ((Number) Backend.docs.get("usergames/game7").get("bravo")).intValue() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.msgBravoSent),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
        assertEquals(View.GONE, bravo.getVisibility());
    }
}
