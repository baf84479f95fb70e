/*
 * Exercises PlayActivity on today's puzzle and on a chapter game by tapping board cells and
 * keyboard keys through their adapters. It then checks the cells, the counters and what was stored
 * on the device and in the backend. Each test resets the cache singleton, seeds sample content and
 * starting stats of five magic keys and two kabochs, and opens the screen with an intent built
 * like its caller's. The helpers share the controller, activity and grid fields, so open must come
 * first, and tearDown destroys the screen so its countdown stops. Saved rounds and backend writes
 * arrive asynchronously, so tests poll with short sleeps while idling the looper.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.widget.component.CrossCellLayOut;
import com.talmelio.bongfloatkeyboard.component.KeyGridView;
import com.talmelio.services.TalkService;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.cache.CacheManager;
import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.DataSync;
import app.puzzle.util.PuzzleKeys;
import callback.DataException;
import callback.ObjectListener;
import callback.SaveCallback;
import game.model.Answer;
import game.model.RoundResult;
import start.ShowScreen;

/** Solving today's crossword: the Bengali keyboard, the magic key, the kaboch, and a chapter game's early solution. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * The letters typed by keyboard positions 16 and 43 in the tests below.
     */
    private static final String KA = "\u0995", LA = "\u09b2";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<PlayActivity> screen;
    private PlayActivity activity;
    private GridView grid;

    /** A new device: the rounds and files that earlier tests kept on theirs are gone. */
    static void freshDevice() throws Exception {
        Field f = CacheManager.class.getDeclaredField("instance");
        // Clearing the private static instance makes CacheManager open a new store on its next
        // use.
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Stops the screen, and with it the countdown's timer thread. */
    @After
    public void tearDown() {
        // screen stays null when a test failed before opening, hence the check.
        if (screen != null) screen.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        freshDevice();
        ShowScreen.seedSample();
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
        Backend.signedIn = true;
        // Starting stats of five magic keys (mk) and two kabochs (kbc), which the tests count down
        // from.
        Backend.firestore("{\"accounts/" + Backend.UID + "/stats/gamestats\": {\"mk\": 5, \"kbc\": 2}}");
    }

    /** The intent that the play button of today's preview sends. */
    static Intent fromPreview(Context c) {
        Intent intent = new Intent(c, PlayActivity.class);
        intent.setAction(c.getString(R.string.action_play));
        // The puzzle path and today's key tell the screen what to load and which day its round is
        // saved under, the same key savedRound reads back.
        intent.putExtra(c.getString(R.string.keyPuzzlePath), PuzzleKeys.crosswordsPath(c) + "/puzzle.json");
        intent.putExtra(c.getString(R.string.keyLoadType), PuzzleKeys.todayKeyInt());
        return intent;
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        activity = screen.get();
        // A second of idling lets the puzzle load and the board fill before the grid is looked up.
        idle(1000);
        grid = activity.findViewById(R.id.gridView);
    }

    /** Taps a board cell (offset 8 is the first cell under the header row). */
    private void tap(int cell) {
        // The click goes through the grid's item listener with a freshly built view, as a real tap
        // would, and the 300 ms idle lets the selection and clue update.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        idle(300);
    }

    private String text(int cell) {
        // The view is built anew from the adapter, so it reflects the board's current state rather
        // than a recycled view.
        return String.valueOf(((CrossCellLayOut) grid.getAdapter().getView(cell, null, grid)).getText());
    }

    private void key(KeyGridView keys, int position) {
        // Keys are pressed the same way as cells; the last position is the hide key.
        keys.performItemClick(keys.getAdapter().getView(position, null, keys), position, position);
        idle(500);
    }

    private void confirm() {
        // Presses the positive button of the newest alert dialog, then waits for its action to
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    private Map<String, Object> stats() {
        // The backend's live stats document, so each read sees writes as they land.
        return Backend.docs.get("accounts/" + Backend.UID + "/stats/gamestats");
    }

    /** Today's round as kept on the device. */
    private RoundResult savedRound() throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back.
        final RoundResult[] saved = new RoundResult[1];
        DataSync.getInstance().loadObject(app, PuzzleKeys.puzzlePath(app, Backend.UID, PuzzleKeys.todayKeyInt()),
                RoundResult.class, new ObjectListener<RoundResult>() {
                    public void onSuccess(RoundResult r) {
                        saved[0] = r;
                    }

                    public void onError(DataException e) {
                    }
                });
        // loadObject may answer from another thread, so this polls up to 2000 rounds, and a round
        // never found fails at assertNotNull.
        for (int i = 0; i < 2000 && saved[0] == null; i++) {
            Thread.sleep(5);
            idle(10);
        }
        assertNotNull(saved[0]);
        return saved[0];
    }

    @Test
    public void typedLettersAreShownAndSaved() throws Exception {
        open(fromPreview(app));
        // 72 items are the eight-item header row followed by 64 board cells, eight per row.
        assertEquals(72, grid.getAdapter().getCount());
        // The counter shows the seeded five magic keys.
        assertEquals("\u09eb", ((TextView) activity.findViewById(R.id.magicCountText)).getText().toString());

        tap(8);
        assertEquals("\u09aa\u09b6\u09cd\u099a\u09bf\u09ae\u09ac\u0999\u09cd\u0997\u09c7\u09b0 \u09b0\u09be\u099c\u09a7\u09be\u09a8\u09c0",
                ((TextView) activity.findViewById(R.id.clueText)).getText().toString());
        // The edit button brings up the keyboard layer; the 3 s idle covers the wait before
        // rootLayout becomes visible.
        activity.findViewById(R.id.editButton).performClick();
        idle(3000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootLayout).getVisibility());
        KeyGridView keys = activity.findViewById(R.id.keyGrid);
        key(keys, 16); // ক
        key(keys, 43); // ল: the cell holds one letter, so it goes on to the next
        key(keys, keys.getAdapter().getCount() - 1); // hide
        idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.rootLayout).getVisibility());
        assertEquals(KA, text(8));
        assertEquals(LA, text(9));
        // Answers are indexed by board cell, adapter item less the header, so item 9 is answer 1.
        assertEquals(LA, ((Answer) savedRound().getAnswers().get(1)).getValue());
    }

    private int type(int cell) {
        return ((CrossCellLayOut) grid.getAdapter().getView(cell, null, grid)).getCellType();
    }

    @Test
    public void onASixColumnBoardADownClueStepsByItsRows() throws Exception {
        // one down clue on a board 6 cells wide: cells 6, 12 and 18 under the header row
        Backend.files.put(PuzzleKeys.crosswordsPath(app) + "/puzzle.json", ("{\"endsat\": " + (System.currentTimeMillis() / 1000 + 3600)
                + ", \"clues\": [{\"x\": 0, \"y\": 0, \"fill\": \"y\", \"count\": 3, \"hint\": \"\u09ab\u09b2\"}]}").getBytes("UTF-8"));
        // COLS makes the board six wide, so each step down the clue moves six adapter items.
        open(fromPreview(app).putExtra("COLS", 6));
        tap(6);
        activity.findViewById(R.id.editButton).performClick();
        idle(3000);
        KeyGridView keys = activity.findViewById(R.id.keyGrid);
        key(keys, 16); // ক
        // After the first letter fills item 6, the cursor steps a whole row down to item 12, where
        // the second letter lands.
        key(keys, 43); // ল goes on to the clue's next cell
        assertEquals(LA, text(12));
        shadowOf(activity).clickMenuItem(R.id.actionKeyboardSecondary); // back a cell
        idle(300);
        // Type 1006 is checked on the cell the cursor should be on after each move: back to item
        // 6, then forward to 12.
        assertEquals(1006, type(6));
        shadowOf(activity).clickMenuItem(R.id.actionKeyboardPrimary); // on a cell
        idle(300);
        assertEquals(1006, type(12));
        // a touch above the keyboard on the word's third letter
        View strip = activity.findViewById(R.id.swipeArea);
        // x lands in the middle of the third of eight equal columns across the board container,
        // offset by the left padding; with a container 800 wide and no padding, x = 2.5 × 100 =
        // 250.
        float x = activity.findViewById(R.id.leftPadding).getWidth() + 2.5f * activity.findViewById(R.id.boardContainer).getWidth() / 8;
        // A down event 10 px into the strip at that column must move the cursor to the clue's
        // third cell, item 18.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        idle(500);
        assertEquals(1006, type(18));
        key(keys, keys.getAdapter().getCount() - 1); // hide
        idle(1000);
        activity.findViewById(R.id.kabochButton).performClick();
        idle(300);
        confirm(); // the intro, shown once
        confirm();
        // Safe cells are stored as board indexes, the adapter item less the header row: the
        // cursor's item 18 minus 6 gives "12".
        assertEquals(Arrays.asList("12"), savedRound().getSafeCells());
    }

    /** A finger's swipe on the board from the middle of a cell (as tap counts them), by dx and dy cells. */
    private void swipe(int cell, float dx, float dy) {
        // side is one cell's edge from a grid nine rows tall, header plus eight; for cell 25,
        // column 25 % 8 = 1 and row 25 / 8 = 3 give a start at 1.5 side and 3.5 side.
        float side = grid.getHeight() / 9, x = (cell % 8 + 0.5f) * side, y = (cell / 8 + 0.5f) * side;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move to halfway and the release a full cell away give the grid a swipe direction of
        // dx and dy.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx * side / 2, y + dy * side / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx * side, y + dy * side, 0));
        idle(1000);
    }

    @Test
    public void aSwipeSelectsTheClueWhereItStartsAndAnUpSwipeInItOpensEditing() throws Exception {
        open(fromPreview(app));
        swipe(25, -1, 0); // the across clue's second cell, row 2 of the board
        // The clue shown is the across clue where the swipe started, not the cell where it ended.
        assertEquals("\u09b9\u09be\u0981\u099f\u09be\u09b0 \u09b8\u09ae\u09af\u09bc \u09ac\u09c1\u09a1\u09bc\u09cb\u09b0 \u09b8\u0999\u09cd\u0997\u09c0", ((TextView) activity.findViewById(R.id.clueText)).getText().toString());
        // An upward swipe from the same cell, inside the selected clue, opens the keyboard; it is
        // checked after 3 s, as after the edit button.
        swipe(25, 0, -1);
        idle(3000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootLayout).getVisibility());
    }

    @Test
    public void magicKeyRevealsTheLetterAndSpendsAKey() throws Exception {
        int day = PuzzleKeys.todayKeyInt();
        // Today's magic letter for board cell 0, stored under the day's start time and the day
        // key, gives the magic key a letter to reveal.
        Backend.firestore("{\"dailymagics/" + CommonUtils.getInstance().startOfDayMillis(day) + "/" + day + "/0\": {\"p\": \"" + KA + "\"}}");
        open(fromPreview(app));
        tap(8);
        activity.findViewById(R.id.hintButton).performClick();
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.magicLayer).getVisibility());
        activity.findViewById(R.id.magicUseButton).performClick();
        // Six seconds let the reveal finish before the cell and the layer are checked.
        idle(6000);
        assertEquals(KA, text(8));
        assertEquals(View.GONE, activity.findViewById(R.id.magicLayer).getVisibility());
        assertEquals(KA, ((Answer) savedRound().getAnswers().get(0)).getValue());

        // The spend is sent through the TalkService intent the activity started; Robolectric
        // doesn't run started services, so the test creates it and runs the command itself.
        Robolectric.buildService(TalkService.class, shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Polls until mk moves off its seeded 5.
        for (int i = 0; i < 2000 && ((Number) stats().get("mk")).intValue() == 5; i++) {
            Thread.sleep(5);
            idle(10);
        }
        assertEquals(4, ((Number) stats().get("mk")).intValue());
        // ks is the day key followed by the key's index within the day, so the first key of day
        // 123 writes 1230.
        assertEquals(Integer.valueOf(day + "0"), Integer.valueOf(((Number) stats().get("ks")).intValue()));
        // The counter drops to four.
        assertEquals("\u09ea", ((TextView) activity.findViewById(R.id.magicCountText)).getText().toString());
    }

    @Test
    public void eachFurtherMagicKeyOfTheDayCostsDouble() throws Exception {
        // one key used today already: the next costs 2^2
        Backend.firestore("{\"accounts/" + Backend.UID + "/stats/gamestats\": {\"mk\": 3, \"ks\": " + PuzzleKeys.todayKeyInt() + "1}}");
        open(fromPreview(app));
        tap(8);
        activity.findViewById(R.id.hintButton).performClick();
        idle(500);
        // With ks ending in 1, the next key is the day's second and costs 2^2 = 4, more than the
        // three held, so a snackbar names the cost and no layer opens.
        TextView bar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(String.format(app.getString(R.string.magicNotEnoughMessage), "\u09ea"), bar.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.magicLayer).getVisibility());
    }

    @Test
    public void kabochProtectsTheCellAndSpendsOne() throws Exception {
        open(fromPreview(app));
        tap(8);
        activity.findViewById(R.id.kabochButton).performClick();
        idle(300);
        confirm(); // the intro, shown once
        confirm(); // use a kaboch on this cell
        assertEquals(activity.getString(R.string.kabochAppliedMessage), ShadowToast.getTextOfLatestToast());
        // kbc drops from the seeded 2 to 1, and the counter follows.
        assertEquals(1, ((Number) stats().get("kbc")).intValue());
        assertEquals("\u09e7", ((TextView) activity.findViewById(R.id.kabochCountText)).getText().toString());
        // Board cell 0, adapter item 8, is now stored as safe.
        assertEquals(Arrays.asList("0"), savedRound().getSafeCells());
    }

    @Test
    public void noKabochBeyondThreeAGame() throws Exception {
        // A round of 64 empty answers that already has three safe cells.
        RoundResult round = new RoundResult();
        List<Answer> answers = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            Answer a = new Answer();
            a.setValue("");
            answers.add(a);
        }
        round.setAnswers(answers);
        round.setSafeCells(new ArrayList<>(Arrays.asList("6", "7", "16")));
        // The round is saved before the screen opens so that the screen loads it; savedRound then
        // waits until the round can be read back.
        DataSync.getInstance().saveObject(app, PuzzleKeys.puzzlePath(app, Backend.UID, PuzzleKeys.todayKeyInt()), 0, round, new SaveCallback() {
            public void onSuccess() {
            }

            public void onFailure(Exception e) {
            }
        });
        savedRound();
        // Marking the intro as shown skips its dialog, so the button goes straight to the limit
        // check.
        AppSettings.getInstance().putBoolean(app, app.getString(R.string.prefKabochIntroShown), true);
        open(fromPreview(app));
        tap(8);
        activity.findViewById(R.id.kabochButton).performClick();
        idle(300);
        TextView bar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // The snackbar names the limit of three, and kbc stays at the seeded 2.
        assertEquals(String.format(app.getString(R.string.kabochLimitMessage), "\u09e9"), bar.getText().toString());
        assertEquals(2, ((Number) stats().get("kbc")).intValue());
    }

    /**
     * A chapter game stored under another author's user games, not the signed-in user's.
     */
    private static final String GAME = "bongcrossword/prod/usergames/author1/w1/0/game.json";

    /** A chapter game, opened as the chapter list opens it. */
    private Intent chapterGame() throws Exception {
        // A one-clue game file whose extras give game id 7, chapter 2, game 1 of 5 and its
        // document id.
        Backend.files.put(GAME, ("{\"webId\": \"w1\", \"clues\": [{\"x\": 0, \"y\": 0, \"fill\": \"x\", \"count\": 2, \"hint\": \"\u09b9\u09c3\u09a6\u09af\u09bc\"}]}").getBytes("UTF-8"));
        return new Intent(app, PlayActivity.class).setAction(app.getString(R.string.actionOpenGame))
                .putExtra(app.getString(R.string.extraSource), GAME)
                .putExtra(app.getString(R.string.extraGameId), 7)
                .putExtra(app.getString(R.string.extraChapterIndex), 2)
                .putExtra(app.getString(R.string.extraGameIndex), 1)
                .putExtra(app.getString(R.string.extraGameCount), 5)
                .putExtra(app.getString(R.string.extraGameDocId), "w1");
    }

    @Test
    public void chapterGameShowsItsSolutionOnlyAfterTheWait() throws Exception {
        Intent intent = chapterGame();
        String started = app.getString(R.string.prefLastGameTime);
        // The last game started 45 minutes ago, so the solve button shows but the hour has not
        // passed.
        AppSettings.getInstance().putLong(app, started, System.currentTimeMillis() - 45 * 60000);
        open(intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.solveButton).getVisibility());

        activity.findViewById(R.id.solveButton).performClick();
        idle(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The wait message gives the minutes still left: 60 − 45 = 15.
        assertEquals(String.format(app.getString(R.string.solveWaitMessage), "\u09e7\u09eb"), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // 61 minutes ago is past the hour, so the same button now asks for confirmation and then
        // opens the answer screen.
        AppSettings.getInstance().putLong(app, started, System.currentTimeMillis() - 61 * 60000);
        activity.findViewById(R.id.solveButton).performClick();
        idle(300);
        confirm();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        // The answer screen receives the game id, its path and the chapter and game indexes, and
        // the play screen finishes.
        assertEquals(app.getString(R.string.actionReview), answer.getAction());
        assertEquals(7, answer.getIntExtra(app.getString(R.string.extraGameId), -1));
        assertEquals(GAME, answer.getStringExtra(app.getString(R.string.extraPuzzlePath)));
        assertEquals(2, answer.getIntExtra(app.getString(R.string.extraSourceLevel), -1));
        assertEquals(1, answer.getIntExtra(app.getString(R.string.extraSourceIndex), -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWaitIsCheckedAgainWhenThePlayerComesBack() throws Exception {
        String started = app.getString(R.string.prefLastGameTime);
        AppSettings.getInstance().putLong(app, started, System.currentTimeMillis() - 45 * 60000);
        open(chapterGame());
        // The start time is moved back while the screen is stopped, so only a fresh check on
        // return can see that the hour has passed.
        screen.pause().stop();
        AppSettings.getInstance().putLong(app, started, System.currentTimeMillis() - 61 * 60000); // the hour passes meanwhile
        screen.restart().resume();
        View solve = activity.findViewById(R.id.solveButton);
        // The test expects the solve button's animation to be cleared once the returned screen
        // sees the passed hour, and polls until it is.
        for (int i = 0; i < 2000 && solve.getAnimation() != null; i++) {
            Thread.sleep(5);
            idle(10);
        }
        assertNull(solve.getAnimation());
    }

    @Test
    public void aSignedOutPlayerCanOpenTheScreen() throws Exception {
        // Even without a signed-in account the screen must stay open rather than finish.
        Backend.signedIn = false;
        open(fromPreview(app));
        assertFalse(activity.isFinishing());
    }
}
