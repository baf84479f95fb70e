/*
 * Opens the crossword editor with no saved draft, picks a board cell, types letters on the
 * on-screen key grid, and reads back the draft kept in the cache under "draftcross". AsyncTasks
 * run inline and the looper is advanced by fixed amounts, so saves finish before the cache is
 * read. It also checks that loading a draft that does not exist closes the editor, and that saving
 * an empty board is refused.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.google.firebase.Backend;
import com.google.gson.Gson;
import com.talmelio.bongcrossword.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.cache.CacheManager;
import app.puzzle.PuzzleDraft;
import start.ShowScreen;

/** The crossword editor: letters typed on the board's keyboard are kept as the draft. */
@RunWith(RobolectricTestRunner.class)
public class CreateGameActivityTest {
    /**
     * A fresh editor built in setUp for each test.
     */
    private CreateGameActivity editor;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
        // AsyncTasks run on the calling thread, so background saves finish before the following
        // idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Removes any draft an earlier test left behind, so every test starts with no "draftcross"
        // entry.
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).removeRawAsync("draftcross");
        editor = Robolectric.buildActivity(CreateGameActivity.class).setup().visible().get();
        idle(500);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds the item's view from the adapter and clicks it, using the position as the id too,
     * then gives the click 100 ms to take effect.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle(100);
    }

    @Test
    public void typedWordIsSavedAsTheDraft() {
        // Picking board cell 16 and pressing the action button should show the key grid.
        tap((GridView) editor.findViewById(R.id.grid_view), 16);
        editor.findViewById(R.id.action_button).performClick();
        idle(1500);
        assertTrue(editor.findViewById(R.id.keyboard_container).getVisibility() == View.VISIBLE);
        GridView keys = editor.findViewById(R.id.keyGrid);
        tap(keys, 16);
        tap(keys, 35);
        // The grid's last key is tapped third. Its effect is seen below as draft entry 10 staying
        // empty.
        tap(keys, keys.getAdapter().getCount() - 1);
        idle(1000);

        // The draft is stored as Gson JSON and read back into a PuzzleDraft.
        PuzzleDraft draft = new Gson().fromJson(CacheManager.getInstance(editor).getDataByKey("draftcross"), PuzzleDraft.class);
        assertEquals("\u0995", draft.getDraftData().get(8).getValue());
        assertEquals("\u09a8", draft.getDraftData().get(9).getValue());
        assertEquals("", draft.getDraftData().get(10).getValue());
    }

    @Test
    public void missingDraftClosesTheEditor() {
        // EXTRA_LOAD_KEY names a draft to load. setUp removed that entry, so loading finds
        // nothing.
        CreateGameActivity opened = Robolectric.buildActivity(CreateGameActivity.class,
                new Intent().putExtra("EXTRA_LOAD_KEY", "draftcross")).setup().visible().get();
        idle(500);
        assertTrue(opened.isFinishing());
    }

    @Test
    public void emptyBoardIsNotSaved() {
        // Nothing has been typed, so the save is refused with a toast and no draft is written.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle(100);
        assertEquals("Can not save empty crossword", ShadowToast.getTextOfLatestToast());
        assertNull(CacheManager.getInstance(editor).getDataByKey("draftcross"));
    }
}
