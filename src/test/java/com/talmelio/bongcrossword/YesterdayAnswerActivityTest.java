/*
 * Covers the yesterday-answer screen opened three ways. From Landing, it grades the player's saved
 * round for yesterday against the solution and shows word counts and a star status. For a
 * daily-challenge game with its own saved round, it offers a check button that starts
 * AnswerDisplayActivity. From a message about a rejected reader game, it shows the report reason
 * and turns the game into an editor draft, refusing when a draft is already kept. The static
 * helpers build the Landing intent, save 64-cell rounds, copy the sample solution into a reader
 * game file, and poll the main looper until a condition holds.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.Backend;

import com.talmelio.v2.activity.AnswerDisplayActivity;
import com.talmelio.v2.activity.GameEditHomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.cache.CacheManager;
import app.puzzle.util.DataSync;
import app.puzzle.util.PuzzleKeys;
import callback.SaveCallback;
import game.model.Answer;
import game.model.RoundResult;
import start.ShowScreen;

/** Yesterday's solution with the player's own result (from Landing), and a reader's rejected game sent back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class YesterdayAnswerActivityTest {
    /**
     * The Robolectric application, used for strings, storage paths and saving in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
    }

    /** The intent Landing's yesterday_button sends. */
    static Intent fromLanding(Context app) {
        return new Intent(app, YesterdayAnswerActivity.class)
                .putExtra(app.getString(R.string.extra_puzzle_path), PuzzleKeys.yesterdayCrosswordsPath(app) + "/puzzle.json")
                .setAction(app.getString(R.string.action_open_puzzle));
    }

    /** Idles the main looper (background cache tasks run on their own threads) until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 3000 rounds of 100 ms looper time, about five minutes of looper time, with
        // a 5 ms real sleep so cache threads can progress.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The key Play keeps yesterday's round under. */
    static String yesterdayRound(Context app) {
        return PuzzleKeys.puzzlePath(app, Backend.UID, PuzzleKeys.yesterdayKeyInt());
    }

    /** Keeps a round on the device under its key, as Play does: cells by offset, "" for empty. */
    static void saveRound(Context app, String key, String... cells) throws InterruptedException {
        List<Answer> answers = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            Answer a = new Answer();
            // Cells past the given arguments are empty, so saveRound with two values leaves 62
            // empty cells.
            a.setValue(i < cells.length ? cells[i] : "");
            answers.add(a);
        }
        RoundResult round = new RoundResult();
        round.setAnswers(answers);
        boolean[] saved = {false};
        // Every round saved here carries yesterday's day key, even when the key is a daily game's
        // path.
        int day = PuzzleKeys.yesterdayKeyInt();
        DataSync.getInstance().saveObject(app, key, day, round, new SaveCallback() {
            @Override
            public void onSuccess() {
                saved[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        waitFor(() -> saved[0]);
    }

    /** A reader's game (as the crossword editor uploads it) under path: the sample's solution. */
    static void putUserGame(String path) throws Exception {
        // The answer file for yesterday's key must already be in Backend.files, which is why setUp
        // seeds sample data before any test.
        JSONObject answer = new JSONObject(new String(Backend.files.get("bongcrossword/prod/crosswords/"
                + PuzzleKeys.yesterdayKey() + "/answer.json"), StandardCharsets.UTF_8));
        // clues are copied as they are, modelByChar becomes draftData, and webId game7 names the
        // game that the rejection document below refers to.
        JSONObject game = new JSONObject().put("clues", answer.get("clues")).put("draftData", answer.get("modelByChar")).put("webId", "game7");
        Backend.files.put(path, game.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void showsSolutionAndMyScoredResult() throws Exception {
        // row 0 of the sample: আ কা শ . . ব ই ; one right, one wrong, the rest empty
        saveRound(app, yesterdayRound(app), "\u0986", "\u0995\u09bf");
        // A scored games document under yesterday's key supplies the result panel; star 1 drives
        // the status text.
        Backend.firestore("{\"accounts/" + Backend.UID + "/games/" + PuzzleKeys.yesterdayKey()
                + "\": {\"score\": 10, \"star\": 1, \"bonus\": 0, \"scoresAvailable\": true}}");
        YesterdayAnswerActivity activity = Robolectric.buildActivity(YesterdayAnswerActivity.class, fromLanding(app)).setup().get();
        View result = activity.findViewById(R.id.resultPanel);
        // The result panel turning visible is the signal that loading has finished and the other
        // views can be read.
        waitFor(() -> result.getVisibility() == View.VISIBLE);

        // Child 0 of the left panel is not a clue row, so child 1 is the first clue.
        View firstAcross = ((ViewGroup) activity.findViewById(R.id.left_panel)).getChildAt(1);
        assertEquals("আকাশ", ((TextView) firstAcross.findViewById(R.id.clueWord)).getText().toString());
        assertEquals("১টি শব্দ সঠিক", ((TextView) activity.findViewById(R.id.correctSummaryText)).getText().toString());
        assertEquals("১টি শব্দ ভুল", ((TextView) activity.findViewById(R.id.wrongSummaryText)).getText().toString());
        assertEquals("১২টি শব্দ ফাঁকা", ((TextView) activity.findViewById(R.id.emptySummaryText)).getText().toString());
        assertEquals("' এক তারা '", ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
    }

    @Test
    public void aDailyChallengeGameWithoutAKeptAnswerIsCheckedOnItsOwnScreen() throws Exception {
        String game = PuzzleKeys.uttoronPath(app, "y1"), day = PuzzleKeys.yesterdayCrosswordsPath(app);
        // Game y1 gets yesterday's puzzle and answer files, making it a daily game with a known
        // solution.
        Backend.files.put(game + "/puzzle.json", Backend.files.get(day + "/puzzle.json"));
        Backend.files.put(game + "/answer.json", Backend.files.get(day + "/answer.json"));
        saveRound(app, game, "\u0986");
        // Even with yesterday's crossword also played, the continue action with a game id must
        // lead to the game's own check button.
        saveRound(app, yesterdayRound(app), "\u0986"); // yesterday's crossword, played too
        Intent intent = new Intent(app, YesterdayAnswerActivity.class).setAction(app.getString(R.string.action_continue))
                .putExtra(app.getString(R.string.extra_puzzle_path), game + "/puzzle.json").putExtra(app.getString(R.string.extraGameId), "y1");
        YesterdayAnswerActivity activity = Robolectric.buildActivity(YesterdayAnswerActivity.class, intent).setup().get();
        View check = activity.findViewById(R.id.checkAnswerButton);
        waitFor(() -> check.getVisibility() == View.VISIBLE);
        check.performClick();
        // peek leaves the intent in place, so the assertion below can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AnswerDisplayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedGameGoesBackToTheEditorAsADraft() throws Exception {
        String path = "bongcrossword/prod/usergames/" + Backend.UID + "/game7/0/game.json";
        putUserGame(path);
        // With no draftcross entry, the first press has no existing draft to refuse over.
        CacheManager.getInstance(app).removeRawAsync("draftcross"); // no draft of the player's own yet
        // reasonId 1 selects the second report_reasons entry. issues [0] and invalidCells [13]
        // mark clue 0 and cell 13, whose contents the draft then clears. user ties the game to the
        // signed-in account.
        Backend.firestore("{\"usergames/game7\": {\"stamp\": 5170000, \"reasonId\": 1, \"issues\": [0],"
                + " \"invalidCells\": [13], \"backup\": 3, \"user\": \"" + Backend.UID + "\"}}");
        // as a message about the game opens it
        Intent message = new Intent(app, YesterdayAnswerActivity.class).putExtra(app.getString(R.string.extraGameLocation), path)
                .putExtra(app.getString(R.string.extraDayKey), PuzzleKeys.todayKeyInt()).setAction(app.getString(R.string.actionOpenGame));
        YesterdayAnswerActivity activity = Robolectric.buildActivity(YesterdayAnswerActivity.class, message).setup().get();
        View report = activity.findViewById(R.id.reportPanel);
        waitFor(() -> report.getVisibility() == View.VISIBLE);
        assertEquals(app.getResources().getStringArray(R.array.report_reasons)[1],
                ((TextView) activity.findViewById(R.id.reportReasonText)).getText().toString());

        activity.findViewById(R.id.editDraftButton).performClick();
        // Converting the game finishes this screen and starts GameEditHomeActivity.
        waitFor(activity::isFinishing);
        assertEquals(GameEditHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject draft = new JSONObject(CacheManager.getInstance(app).getDataByKey("draftcross"));
        // The draft is written at version 4. Clue 0's word and cell 13's value are emptied because
        // the rejection listed them, while clue 1 keeps its word.
        assertEquals(4, draft.getInt("version"));
        assertEquals("", draft.getJSONArray("clues").getJSONObject(0).getString("word"));
        assertEquals("", draft.getJSONArray("draftData").getJSONObject(13).getString("value"));
        assertEquals("\u09ac\u0987", draft.getJSONArray("clues").getJSONObject(1).getString("word"));

        // a draft kept on the device is not replaced
        activity = Robolectric.buildActivity(YesterdayAnswerActivity.class, message).setup().get();
        View again = activity.findViewById(R.id.reportPanel);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.editDraftButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Only the toast's opening words are compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("আপনার তৈরি একটি খেলার"));
        assertFalse(activity.isFinishing());
    }
}
