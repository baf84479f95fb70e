/*
 * Drives the editor's home with a draft that is put into CacheManager before the activity starts,
 * so the activity loads it on creation. open() reseeds the backend, makes AsyncTask work run
 * inline, caches the draft and starts the activity. typeHint() then answers whichever hint dialog
 * a tab click opened. Publishing writes a usergames document and an uploaded game.json, and the
 * tests check that the cached draft is removed on success and kept on failure. Backend.signedIn is
 * the shared switch that one test flips mid-publish to make the upload fail.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.Backend;
import com.google.gson.Gson;
import com.talmelio.bongcrossword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.brabelia.CrossManager;
import app.cache.CacheManager;
import app.puzzle.CellOption;
import app.puzzle.PuzzleDraft;
import app.puzzle.util.PuzzleKeys;
import game.model.Clue;
import start.ShowScreen;

/** The editor's home: a valid draft gets its last hint and is published as the player's game. */
@RunWith(RobolectricTestRunner.class)
public class GameEditHomeActivityTest {
    /**
     * Given to every clue but one, and typed in as the missing hint; the publish test checks that
     * this exact text reaches the uploaded JSON.
     */
    private static final String HINT = "\u09ab\u09b2";

    private static void idle() {
        // A short idle is enough because background AsyncTask work already runs inline, so only
        // main-looper posts remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // An 8 x 8 board of connected words (29), no letter where i % 5 == 2 (nor in emptyRow), every word hinted but the second across one.
    private static String draft(int emptyRow) {
        // Cell ids run 0 to 63 row by row, so i / 8 is the row; with emptyRow -1 no row is blanked
        // because i / 8 is never negative.
        List<CellOption> cells = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            CellOption cell = new CellOption();
            cell.setId(i);
            // Non-blank cells take a letter offset by i % 20 from the base character; for example
            // cells 2, 7 and 12 are blank, and emptyRow 3 blanks cells 24 to 31.
            cell.setValue(i % 5 == 2 || i / 8 == emptyRow ? "" : String.valueOf((char) ('\u0995' + i % 20)));
            cells.add(cell);
        }
        // The clues come from CrossManager's own scan of the cells, so their order is its order;
        // index 1 is the one left without a hint below.
        List<Clue> clues = CrossManager.getInstance().getClueWords(cells);
        for (Clue clue : clues) clue.setHint(HINT);
        clues.get(1).setHint(null);
        PuzzleDraft draft = new PuzzleDraft();
        draft.setKey("draftcross");
        draft.setDateId(PuzzleKeys.todayKeyInt());
        draft.setDraftData(cells);
        draft.setClues(clues);
        // The draft is cached as Gson JSON text, the same form the publish test later parses back
        // into a PuzzleDraft.
        return new Gson().toJson(draft);
    }

    private static void typeHint(String text) {
        // It must follow a tab click that opened the hint dialog; the latest dialog is the one
        // answered.
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup field = (ViewGroup) shadowOf(editor).getView();
        // Every EditText directly inside the dialog view gets the text, so the test does not
        // depend on the field's position.
        for (int i = 0; i < field.getChildCount(); i++) {
            if (field.getChildAt(i) instanceof EditText) ((EditText) field.getChildAt(i)).setText(text);
        }
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static GameEditHomeActivity open(int emptyRow) throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
        // Running AsyncTask work on the calling thread makes background loads and uploads finish
        // inside the main-looper idles that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The draft is cached under key "draftcross" with type "UCRSS_DF" and today's date before
        // the activity is built, because the activity reads it while starting.
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).putTyped("draftcross", draft(emptyRow), PuzzleKeys.todayKeyInt(), null, "UCRSS_DF");
        GameEditHomeActivity home = Robolectric.buildActivity(GameEditHomeActivity.class).setup().get();
        idle();
        return home;
    }

    @Test
    public void wordsThatDoNotAllMeetAreToldSo() throws Exception {
        // an empty row 3 parts the words above it from those below
        GameEditHomeActivity home = open(3);
        // With row 3 blank the words in rows 0 to 2 share no cell with those in rows 4 to 7, so
        // the words_not_joined warning is shown.
        TextView warning = home.findViewById(R.id.connectivity_warning);
        assertTrue(warning.isShown());
        assertEquals(home.getString(R.string.words_not_joined), warning.getText().toString());
    }

    @Test
    public void lastHintThenPublishUploadsTheGame() throws Exception {
        GameEditHomeActivity home = open(-1);
        assertFalse(home.findViewById(R.id.connectivity_warning).isShown());
        // While one hint is still missing, the pending panel is shown and the publish button stays
        // gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.publish_pending_panel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.publish_button).getVisibility());

        // Child 0 of the down clue tab layout is its tab strip, and tab 1 opens the hint editor
        // for the word that has no hint.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.down_clue_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        typeHint("clue");
        // "clue" is rejected with the hint_invalid toast, and the draft stays unpublishable.
        assertEquals(home.getString(R.string.hint_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.publish_button).getVisibility());
        tabs.getChildAt(1).performClick();
        typeHint(HINT);
        // Once the last hint is accepted, every word has one and the publish button appears.
        assertEquals(View.VISIBLE, home.findViewById(R.id.publish_button).getVisibility());

        // publish is off until the terms box is ticked
        assertFalse(home.findViewById(R.id.publish_button).isEnabled());
        home.findViewById(R.id.terms_check).performClick();
        // The publish click opens a confirmation dialog, and only its positive button starts the
        // upload.
        home.findViewById(R.id.publish_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String game = null;
        // The game document's id is made during publishing, so the test finds it as the one path
        // under usergames/.
        for (String path : Backend.docs.keySet()) if (path.startsWith("usergames/")) game = path;
        Map<String, Object> review = Backend.docs.get(game);
        assertEquals(Backend.UID, review.get("user"));
        // The sort id starts with the uploader's uid and then "_1_".
        assertTrue(((String) review.get("srtId")).startsWith(Backend.UID + "_1_"));
        // substring(10) drops the ten characters of "usergames/", leaving the game id used in the
        // storage path.
        String json = new String(Backend.files.get("bongcrossword/prod/usergames/" + Backend.UID + "/" + game.substring(10) + "/0/game.json"), "UTF-8");
        assertEquals(HINT, new Gson().fromJson(json, PuzzleDraft.class).getClues().get(1).getHint());
        // After a successful upload the cached draft is deleted and the empty view takes the
        // editor's place.
        assertNull(CacheManager.getInstance(home).getDataByKey("draftcross"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void failedUploadKeepsTheDraft() throws Exception {
        GameEditHomeActivity home = open(-1);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.down_clue_tabs)).getChildAt(0)).getChildAt(1).performClick();
        typeHint(HINT);
        home.findViewById(R.id.terms_check).performClick();
        home.findViewById(R.id.publish_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the session ends once publishing has begun
        new Handler(Looper.getMainLooper()).post(() -> Backend.signedIn = false);
        idle();
        assertEquals(home.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        // A failed upload shows upload_failed and leaves the draft in the cache.
        assertNotNull(CacheManager.getInstance(home).getDataByKey("draftcross"));
    }
}
