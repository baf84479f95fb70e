/*
 * Saves a player's answers for one of yesterday's daily-challenge games through the real save
 * worker. It then opens the answer screen on that game and reads back the score dial, the clue
 * viewer and the not-answered banner. Setup copies yesterday's sample solution to each game id and
 * gives each game its score settings. Because the screen loads its data off the main thread, every
 * check is reached through a polling wait that advances the looper's clock. The board is an 8 by 8
 * grid, so cells are numbered 0 to 63 row by row.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.R;
import com.talmelio.v3.worker.AnswerSaveWorker;
import com.talmelio.v3.worker.AnswerSaveWorkerTest;

import endpoints.EndpointServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.puzzle.util.PuzzleKeys;
import start.ShowScreen;

/** A daily-challenge game of yesterday: the server's record of my answers, scored on the solution board. */
@RunWith(RobolectricTestRunner.class)
public class AnswerDisplayActivityTest {
    /**
     * The path of yesterday's game documents. Each test appends its own game id.
     */
    private static final String GAMES = "uttoron2/" + PuzzleKeys.yesterdayKey() + "/games/";
    /**
     * The player's own kept game records, under the signed-in account.
     */
    private static final String MINE = "accounts/" + Backend.UID + "/utogames/";
    private ActivityController<AnswerDisplayActivity> controller;
    private AnswerDisplayActivity screen;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
        Backend.signedIn = true;
        // yesterday's sample puzzle (14 letter cells) is each game's solution; each test has a game
        // of its own, as the app keeps a game's result for the day
        for (String game : new String[] {"y1", "y2", "y4"}) {
            // Each game's solution file is a copy of yesterday's sample answer file.
            Backend.files.put("bongcrossword/prod/uttoron/" + game + "/answer.json",
                    Backend.files.get("bongcrossword/prod/crosswords/" + PuzzleKeys.yesterdayKey() + "/answer.json"));
            // minScr and bns feed the texts the score dial draws. viewStamp is seeded as given.
            Backend.firestore("{\"" + GAMES + game + "\": {\"minScr\": 50, \"bns\": 10, \"viewStamp\": -1827335135951316992}}");
        }
    }

    /**
     * The game id goes in the gameIdKey extra. setup() runs the activity through create, start and
     * resume.
     */
    private void open(String game) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerDisplayActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.gameIdKey), game);
        controller = Robolectric.buildActivity(AnswerDisplayActivity.class, intent).setup();
        screen = controller.get();
    }

    /** Lets time pass (the check runs on a worker thread) until the condition holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 4000 rounds, each moving the looper's clock 100 ms and sleeping 5 ms of real time,
        // so the condition has up to 400 s of simulated time to come true.
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns an empty string while the clue viewer is hidden, so a wait comparing against a clue
     * keeps polling. Once visible it returns title and body joined by ": ".
     */
    private String clue() {
        View viewer = screen.findViewById(R.id.clueViewer);
        if (viewer.getVisibility() != View.VISIBLE) return "";
        return ((TextView) viewer.findViewById(R.id.T5)).getText() + ": " + ((TextView) viewer.findViewById(R.id.o2)).getText();
    }

    /**
     * Renders the track into a bitmap of its own size and joins every drawn text with a trailing
     * '|', so an assertion on "text|" matches one whole drawn string. The view must already be
     * laid out, because createBitmap rejects a zero width or height.
     */
    private String scoreTexts() {
        View track = screen.findViewById(R.id.scoreTrackView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(track.getWidth(), track.getHeight(), Bitmap.Config.ARGB_8888));
        track.draw(canvas);
        StringBuilder texts = new StringBuilder();
        ShadowCanvas shadow = shadowOf(canvas);
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.append(shadow.getDrawnTextEvent(i).text).append('|');
        return texts.toString();
    }

    /** Each text the view draws, with its size. */
    private Map<String, Float> drawn(int id) {
        Map<String, Float> texts = new HashMap<>();
        screen.findViewById(id).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.put(text, paint.getTextSize());
            }
        });
        return texts;
    }

    /**
     * Side is one eighth of the board's width. Cell 25, for example, is column 1, row 3, and is
     * touched at (1.5 × side, 3.5 × side), the centre of that cell. Only ACTION_DOWN is sent.
     */
    private void tapCell(int cell) {
        View board = screen.findViewById(R.id.crossSnapAnswerView);
        float side = board.getWidth() / 8f;
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (cell % 8 + 0.5f) * side, (cell / 8 + 0.5f) * side, 0));
    }

    @Test
    public void myAnswersAreScoredAgainstTheSolution() throws Exception {
        JSONArray answers = new JSONArray();
        String[] right = {"\u0986", "\u0995\u09be", "\u09b6", "", "", "\u09ac", "\u0987", "", "\u09ae", "", "\u09b8\u09be", "", "", "\u0995"};
        // One entry for each of the 64 cells. Indices past the end of the right array are stored
        // as empty strings.
        for (int i = 0; i < 64; i++) answers.put(i < right.length ? right[i] : "");
        // JSONArray.put(index, value) replaces the empty entries already at these indices.
        answers.put(25, "\u09ae\u09be").put(26, "\u099b").put(34, "\u09ac\u09bf").put(44, "\u09a8").put(52, "\u09a8");
        // 12 right, 44 wrong but safe, 51 empty: 13 of 14 cells score
        String mine = new JSONObject().put("answers", answers).put("safeCells", new JSONArray().put("44")).toString();
        // sent as the app sends it, for yesterday: that day has ended, so the server has checked it
        assertEquals(WorkInfo.State.SUCCEEDED, AnswerSaveWorkerTest.run(new OneTimeWorkRequest.Builder(AnswerSaveWorker.class).setInputData(new Data.Builder()
                .putString("dayId", PuzzleKeys.yesterdayKey()).putString("dataKey", "y1").putString("dataValue", mine)
                .putString("uid", Backend.token(Backend.UID)).putString("jtype", "U").build()).build()));

        // The screen is opened only after the save succeeded, so it loads the record the server
        // has already checked.
        open("y1");
        // The hint appears when no cell is picked, so waiting for it means the screen has finished
        // loading.
        String hint = screen.getString(R.string.answerHintTitle) + ": " + screen.getString(R.string.answerHint);
        await(() -> clue().equals(hint));
        // The first argument is the failure message, so a failed check prints every text the dial
        // drew.
        assertTrue(scoreTexts(), scoreTexts().contains("\u09ef\u09e8/\u09e7\u09e6\u09e6|"));
        assertTrue(scoreTexts().contains("\u09aa\u09cd\u09b0\u09be\u09aa\u09cd\u09a4 \u09ac\u09cb\u09a8\u09be\u09b8 \u09b8\u09cd\u0995\u09cb\u09b0 - \u09e7\u09e6|"));

        // Tapping a cell that holds one of the player's answers makes the clue viewer show that
        // cell's word and its clue.
        tapCell(25);
        assertEquals("\u09ae\u09be\u099b: ___-\u09ad\u09be\u09a4, \u09ac\u09be\u0999\u09be\u09b2\u09bf\u09b0 \u09aa\u09cd\u09b0\u09bf\u09af\u09bc", clue());
        // the finger goes on past the board's bottom edge: nothing more is picked
        View board = screen.findViewById(R.id.crossSnapAnswerView);
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, board.getWidth() / 2f, board.getHeight() + 10, 0));
        assertTrue(clue().startsWith("\u09ae\u09be\u099b: "));
        // A saved record exists for y1, so the not-answered banner stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.notAnsweredView).getVisibility());
    }

    @Test
    public void noRightAnswerKeepsTheStatusLineInItsBand() throws Exception {
        JSONArray answers = new JSONArray();
        // Every cell gets the same single letter, so no cell matches the solution and the score is
        // zero.
        for (int i = 0; i < 64; i++) answers.put("\u09b9");
        String mine = new JSONObject().put("answers", answers).put("safeCells", new JSONArray()).toString();
        assertEquals(WorkInfo.State.SUCCEEDED, AnswerSaveWorkerTest.run(new OneTimeWorkRequest.Builder(AnswerSaveWorker.class).setInputData(new Data.Builder()
                .putString("dayId", PuzzleKeys.yesterdayKey()).putString("dataKey", "y4").putString("dataValue", mine)
                .putString("uid", Backend.token(Backend.UID)).putString("jtype", "U").build()).build()));

        open("y4");
        await(() -> clue().startsWith(screen.getString(R.string.answerHintTitle)));
        // at score 0 the status line is drawn smaller than the dial's digit
        Map<String, Float> track = drawn(R.id.scoreTrackView);
        assertTrue(track.get("\u09aa\u09cd\u09b0\u09df\u09cb\u099c\u09a8\u09c0\u09df \u09b8\u09cd\u0995\u09cb\u09b0 - \u09eb\u09e6") < track.get("\u09e6"));
    }

    @Test
    public void unplayedGameShowsTheSolutionWithoutScore() throws Exception {
        // Nothing was ever saved for y2.
        open("y2");
        await(() -> screen.findViewById(R.id.notAnsweredView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.scoreTrackView).getVisibility());
        // the server's "not answered" is kept: the next visit today asks it no more
        Backend.firestore("{\"" + MINE + "y2\": {\"id\": \"y2\", \"flatAnswer\": \"{}\"}}");
        // The first screen is torn down completely, so the second open builds a new activity that
        // must read the kept record.
        controller.pause().stop().destroy();
        open("y2");
        await(() -> screen.findViewById(R.id.notAnsweredView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void missingGameClosesTheScreen() throws Exception {
        // y3 has no game document in setUp, so loading fails.
        open("y3");
        await(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.loadError), ShadowToast.getTextOfLatestToast());
    }
}
