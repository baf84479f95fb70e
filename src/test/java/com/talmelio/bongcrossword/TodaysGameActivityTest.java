/*
 * Exercises today's crossword screen opened in two ways. Opened as Landing opens it, the screen
 * shows a dated toolbar title, two clue panels and a countdown in Bengali digits. Its play button
 * starts Play and saves an empty 64-cell round. Opened as a daily challenge with failed submits,
 * it shows a retry panel whose submit resends the kept answers to the account's game document.
 * setUp resets device and backend state, tearDown destroys the screen so its countdown thread
 * stops, and load, waitFor and keepDailyRound poll the main looper until asynchronous storage
 * callbacks fire.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.Backend;

import endpoints.EndpointServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataSync;
import app.puzzle.util.PuzzleKeys;
import callback.DataException;
import callback.ObjectListener;
import callback.SaveCallback;
import game.model.Answer;
import game.model.RoundResult;
import start.ShowScreen;

/** Today's crossword: the preview with its countdown, the play button that starts the round, the retry panel. */
@RunWith(RobolectricTestRunner.class)
public class TodaysGameActivityTest {
    /**
     * Kept so tearDown can destroy the screen; it stays null if a test fails before open.
     */
    private ActivityController<TodaysGameActivity> screen;
    private TodaysGameActivity activity;

    /** Stops the screen, and with it the countdown's timer thread. */
    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        // Device state is reset first; then come sample data, local endpoints and a signed-in
        // backend, and a screen is opened only after all four.
        PlayActivityTest.freshDevice();
        ShowScreen.seedSample();
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
        Backend.signedIn = true;
    }

    /** The intent that Landing's today button sends. */
    static Intent fromLanding() {
        Context c = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(c, TodaysGameActivity.class);
        // An 8 by 8 grid, which is why every saved round here holds 64 answers.
        intent.putExtra("ROWS", 8);
        intent.putExtra("COLS", 8);
        intent.putExtra(c.getString(R.string.extra_puzzle_path), PuzzleKeys.crosswordsPath(c) + "/puzzle.json");
        intent.setAction(c.getString(R.string.action_open_puzzle));
        return intent;
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(TodaysGameActivity.class, intent).setup();
        activity = screen.get();
        // One second of looper time lets the screen's first loads run before any assertion reads
        // its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void previewShowsCluesAndCountdownThenPlayStartsTheRound() throws Exception {
        open(fromLanding());
        String date = CommonUtils.getInstance().formatDateSlash(activity, PuzzleKeys.todayKeyInt());
        assertEquals(activity.getString(R.string.todayPuzzleTitle) + " (" + date + ")", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Each panel holds one extra child besides its clue rows, so the sample puzzle has five
        // clues on the left and four on the right.
        assertEquals(1 + 5, ((ViewGroup) activity.findViewById(R.id.left_panel)).getChildCount());
        assertEquals(1 + 4, ((ViewGroup) activity.findViewById(R.id.right_panel)).getChildCount());
        assertTrue(activity.findViewById(R.id.timerText).isShown());
        // Accepts only hh:mm:ss with exactly two Bengali digits per field.
        assertTrue(((TextView) activity.findViewById(R.id.timerText)).getText().toString().matches("[০-৯]{2}:[০-৯]{2}:[০-৯]{2}"));
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(activity.getString(R.string.action_play), play.getAction());
        assertEquals(PuzzleKeys.crosswordsPath(activity) + "/puzzle.json", play.getStringExtra(activity.getString(R.string.keyPuzzlePath)));
        // the empty round is kept for Play
        RoundResult round = load(PuzzleKeys.puzzlePath(activity, Backend.UID, PuzzleKeys.todayKeyInt()));
        // 64 = 8 rows × 8 columns, and every cell starts as the empty string.
        assertEquals(64, round.getAnswers().size());
        assertEquals("", ((Answer) round.getAnswers().get(0)).getValue());
    }

    private RoundResult load(String key) throws InterruptedException {
        // A one-element array lets the anonymous listener hand the round back. onError leaves it
        // null, so waitFor times out and fails the test.
        final RoundResult[] kept = new RoundResult[1];
        DataSync.getInstance().loadObject(activity, key, RoundResult.class, new ObjectListener<RoundResult>() {
            public void onSuccess(RoundResult r) {
                kept[0] = r;
            }

            public void onError(DataException e) {
            }
        });
        waitFor(() -> kept[0] != null);
        return kept[0];
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 3000 rounds of 20 ms looper time plus a 5 ms real sleep, about a minute of
        // looper time. The final assert fails the test if the condition never becomes true.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Keeps a daily-challenge round, "\u0995" in its first cell, under the game's key, as Play does. */
    public static void keepDailyRound(String game) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        RoundResult round = new RoundResult();
        List<Answer> answers = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            Answer a = new Answer();
            // Only offset 0 holds a character, which is the one the retry test later expects
            // inside flatAnswer.
            a.setValue(i == 0 ? "\u0995" : "");
            answers.add(a);
        }
        round.setAnswers(answers);
        round.setSafeCells(new ArrayList<>());
        boolean[] saved = {false};
        // Saved under the daily game's uttoronPath key, with 0 where saveRound in the yesterday
        // tests passes a day key.
        DataSync.getInstance().saveObject(app, PuzzleKeys.uttoronPath(app, game), 0, round, new SaveCallback() {
            public void onSuccess() {
                saved[0] = true;
            }

            public void onFailure(Exception e) {
            }
        });
        waitFor(() -> saved[0]);
    }

    @Test
    public void retryPanelResubmitsADailyGamesAnswers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String puzzle = PuzzleKeys.uttoronPath(app, "g1") + "/puzzle.json";
        // The daily game's puzzle file is a copy of today's crossword file, so its grid and clues
        // match the 8 by 8 intent below.
        Backend.files.put(puzzle, Backend.files.get(PuzzleKeys.crosswordsPath(app) + "/puzzle.json"));
        keepDailyRound("g1");
        // the daily challenge's intent, with the count of failed submits and a retry token
        Intent intent = new Intent(app, TodaysGameActivity.class).setAction(app.getString(R.string.openGameAction))
                .putExtra("ROWS", 8).putExtra("COLS", 8)
                .putExtra(app.getString(R.string.puzzlePathKey), puzzle)
                .putExtra(app.getString(R.string.gameIdKey), "g1")
                .putExtra(app.getString(R.string.keyFailureCount), 2)
                .putExtra(app.getString(R.string.keyRetryToken), 1L);
        open(intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retryPanel).getVisibility());
        // The failure count from the intent fills the placeholder of retryMessageFormat.
        assertEquals(String.format(app.getString(R.string.retryMessageFormat), "\u09e8"),
                ((TextView) activity.findViewById(R.id.retryContent)).getText().toString());

        activity.findViewById(R.id.retrySubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submit first asks for confirmation; only after the positive button does the screen send
        // the answers, toast success and finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(app.getString(R.string.submitSuccess), ShadowToast.getTextOfLatestToast());
        // The account's utogames document for g1 must hold the flattened answers, including the
        // first cell's character, with dy set to today's key.
        Map<String, Object> kept = Backend.docs.get("accounts/" + Backend.UID + "/utogames/g1");
        assertTrue(String.valueOf(kept.get("flatAnswer")).contains("\u0995"));
        assertEquals(PuzzleKeys.todayKeyInt(), ((Number) kept.get("dy")).intValue());
    }
}
