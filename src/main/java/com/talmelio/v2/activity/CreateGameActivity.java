/*
 * Activity for building a crossword puzzle draft on an eight-column grid. onCreate binds the views
 * and the keyboard popup, then defers to a posted runnable so the cell size can be computed from
 * the board's measured width before loadGame builds the CellAdapter, either empty or from JSON
 * held in CacheManager, and setupGrid sizes and wires the grid. The action button runs
 * animateCells, which lines the current word's cells up in a row and then shows the keyboard.
 * Typed keys, cell moves and key hit-testing come back through the KeyInputListener methods.
 * Hiding the keyboard runs a stored callback that flies the cells back and autosaves the draft
 * with Gson.
 */
package com.talmelio.v2.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import co.mobiwise.materialintro.view.MaterialIntroView;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.bongcrossword.widget.component.CrossCellLayOut;

import adapter.CellAdapter;
import com.talmelio.bongcrossword.BaseActivity;
import app.cache.CacheManager;
import com.google.gson.Gson;
import app.crossword.ui.KeyboardController;
import listener.ClueListener;
import callback.CompletionCallback;
import crossword.KeyInputListener;
import app.puzzle.PuzzleDraft;
import com.talmelio.bongcrossword.R;
import stamp.StampFormatter;
import app.puzzle.util.PuzzleKeys;

public class CreateGameActivity extends BaseActivity implements KeyInputListener, ClueListener {
    /**
     * Pixel size of one grid cell, set only by the runnable posted in onCreate as ceil(board width
     * / 8); it stays 0 until then, and loadGame, setupGrid and findKeyAt all depend on it.
     */
    private int cellSize;
    private CacheManager storage;
    private View actionButton;
    private View boardView;
    private Menu optionsMenu;
    private View leftPadding;
    private View rightPadding;
    private View clearButton;
    private View footerView;
    /**
     * Keyboard popup; besides showing and hiding, it holds the one hide callback that animateCells
     * sets and onKeyboardHidden runs and clears.
     */
    private KeyboardController popupManager;
    private Handler handler = new Handler();
    private View footerRow;
    private View nextButton;
    private View prevButton;
    /**
     * Storage key that saveGame writes under: the fixed draft key for a new puzzle, or the key
     * passed in the launching intent for a loaded one.
     */
    private String gameKey;
    private View saveButton;
    private View titleRow;
    private GridView gridView;
    private CellAdapter gameController;
    /**
     * Swallows every touch while visible because its listener returns true; setupGrid sets it to
     * GONE once the grid is ready.
     */
    private View touchBlocker;
    private TextView messageText;
    private boolean animating;
    private View gridFrame;
    private View infoPanel;
    private Interpolator bounceInterpolator = new BounceInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Gson serializer = new Gson();

    /**
     * Must run after cellSize is known, since the adapter is built with it. A missing or empty
     * extra starts a blank draft. Otherwise, absent stored data or a null Gson result finishes the
     * activity and returns before attach and setupGrid, so the grid is never bound.
     */
    private void loadGame() {
        String key = getIntent().getStringExtra("EXTRA_LOAD_KEY");
        if (TextUtils.isEmpty(key)) {
            this.gameKey = "draftcross";
            this.gameController = new CellAdapter(this.gameKey, this, this.cellSize);
        } else {
            this.gameKey = key;
            String data = this.storage.getDataByKey(key);
            if (data == null) {
                finish();
                return;
            }
            this.gameController = new CellAdapter(this.gameKey, this, this.cellSize);
            PuzzleDraft work = this.serializer.fromJson(data, PuzzleDraft.class);
            if (work == null) {
                finish();
                return;
            }
            this.gameController.loadDraft(work);
        }
        this.gameController.attach(this);
        setupGrid();
    }

    /**
     * Runs once, 300 ms after setupGrid, with margin equal to cellSize. It clears the side
     * paddings, pushes the title row and touch blocker down by margin, and fades the title, footer
     * and info panel in.
     */
    private void applyTopMargin(int margin) {
        this.leftPadding.getLayoutParams().width = 0;
        this.rightPadding.getLayoutParams().width = 0;
        ((RelativeLayout.LayoutParams) this.titleRow.getLayoutParams()).topMargin = margin;
        ((RelativeLayout.LayoutParams) this.touchBlocker.getLayoutParams()).topMargin = margin;
        this.titleRow.requestLayout();
        this.titleRow.animate().alpha(1.0f);
        this.footerRow.animate().alpha(1.0f);
        ((RelativeLayout.LayoutParams) this.messageText.getLayoutParams()).bottomMargin = margin;
        // Worked example for the info panel height: with board 1500 px, grid 9 × 135 = 1215 px,
        // margin 135 and footer 135, par = 1500 − 1215 + 135 = 420 and the panel gets 285. That is
        // not below 270 (twice the margin), so the message text is kept.
        int par = (this.boardView.getHeight() - this.gridView.getHeight()) + margin;
        this.infoPanel.getLayoutParams().height = par - this.footerView.getHeight();
        if (this.infoPanel.getLayoutParams().height < margin * 2) {
            this.messageText.setText("");
        }
        this.infoPanel.requestLayout();
        this.infoPanel.animate().setDuration(500).alpha(1.0f);
    }

    /**
     * The argument means the keyboard is showing, so the more and save items are hidden while it
     * is up. Nothing happens before onCreateOptionsMenu has stored the menu.
     */
    private void setMenuVisible(boolean visible) {
        if (this.optionsMenu != null) {
            this.optionsMenu.findItem(R.id.action_more).setVisible(!visible);
            this.optionsMenu.findItem(R.id.action_save).setVisible(!visible);
        }
    }

    /**
     * Sizes the grid to 8 × 9 cells with a one-cell bottom margin, a one-cell footer and
     * one-cell-wide buttons. The 300 ms delayed call gives these layout params time to take effect
     * before applyTopMargin reads measured heights.
     */
    private void setupGrid() {
        this.gridView.setAdapter(this.gameController);
        this.gridView.getLayoutParams().height = this.cellSize * 9;
        this.gridView.getLayoutParams().width = this.cellSize * 8;
        this.gridFrame.getLayoutParams().height = this.cellSize * 9;
        ((RelativeLayout.LayoutParams) this.gridFrame.getLayoutParams()).bottomMargin = this.cellSize;
        this.footerView.getLayoutParams().height = this.cellSize;
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                CreateGameActivity.this.gameController.onCellClick(index);
            }
        });
        this.clearButton.getLayoutParams().width = this.cellSize;
        this.actionButton.getLayoutParams().width = this.cellSize;
        this.saveButton.getLayoutParams().width = this.cellSize;
        this.nextButton.getLayoutParams().width = this.cellSize;
        this.prevButton.getLayoutParams().width = this.cellSize;
        this.touchBlocker.setVisibility(View.GONE);
        this.gridView.setVisibility(View.VISIBLE);
        this.gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                CreateGameActivity.this.footerView.animate().alpha(1.0f);
                CreateGameActivity.this.applyTopMargin(CreateGameActivity.this.cellSize);
            }
        }, 300);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is saved straight away as a silent autosave.
                CreateGameActivity.this.gameController.clearCells();
                CreateGameActivity.this.saveGame(true);
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is committed before saving so the stored JSON includes the commit;
                // this button saves silently, unlike the menu save.
                CreateGameActivity.this.gameController.commitDraft();
                CreateGameActivity.this.saveGame(true);
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGameActivity.this.gameController.moveNext();
            }
        });
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGameActivity.this.gameController.movePrev();
            }
        });
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGameActivity.this.animateCells();
            }
        });
        setMenuVisible(false);
        // Shows a one-target tutorial on the view returned for 20; a null target skips it.
        showTutorial(this.gameController.getTutorialTarget(20));
    }

    private void showCells(boolean isWhite) {
        showCellsFor(isWhite, this.gameController.getCurrentCell());
    }

    /**
     * Opens the keyboard only for an existing, unlocked cell, and switches the title and menu to
     * keyboard mode; a null or locked cell leaves the screen unchanged.
     */
    private void showCellsFor(boolean isWhite, CrossCellLayOut cell) {
        if (cell != null && !cell.isLocked()) {
            this.popupManager.attachTo(cell, 7, isWhite);
            setTitle(R.string.keyboard_title);
            setMenuVisible(true);
        }
    }

    /**
     * autoSave false is the user-initiated path: an empty draft gets a toast instead of being
     * saved, and success shows a toast through the callback. Autosaves pass a null callback and
     * fail silently. Nothing is saved while gameController is still null, that is, before loadGame
     * has run.
     */
    private void saveGame(boolean autoSave) {
        String json;
        if (this.gameController != null) {
            PuzzleDraft work = this.gameController.getDraft();
            if (work == null) {
                if (!autoSave) {
                    Toast.makeText(this, "Can not save empty crossword", Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            }
            Log.i("STAMP", "STAMP:" + StampFormatter.getInstance().format(work.getDraftData()));
            // Set before toJson so the serialized draft carries today's key.
            work.setDateId(PuzzleKeys.todayKeyInt());
            json = this.serializer.toJson(work);
            CompletionCallback puzzleCallback = null;
            if (!autoSave) {
                puzzleCallback = new CompletionCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(CreateGameActivity.this, R.string.save_success, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                };
            }
            this.storage.putTyped(this.gameKey, json, !autoSave ? work.getDateId() : PuzzleKeys.todayKeyInt(), puzzleCallback, "UCRSS_DF");
        }
    }

    private void showTutorial(View target) {
        if (target != null) {
            new MaterialIntroView.Builder(this).enableDotAnimation(true).enableIcon(false).setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.MINIMUM).setDelayMillis(300).enableFadeAnimation(true).enableDotAnimation(true)
                    .setInfoText(getString(R.string.tutorial_create_cell)).setShape(ShapeType.RECTANGLE).setTarget(target).setMaskColor(-12434878)
                    .setUsageId("talmelio.create.showcaseCreateCell.test7").show();
        }
    }

    /**
     * Gets the current word's cells and returns early when there are none. The keyboard is
     * attached to the current cell first, and the cells are then centered in the eight-slot row.
     */
    private void animateCells() {
        final CrossCellLayOut[] cells = this.gameController.getCells();
        if (cells == null || cells.length == 0) {
            this.animating = false;
            return;
        }
        showCells(false);
        final boolean isForward = this.gameController.isForward();
        final int size = cells.length;
        final float cellWidth = cells[0].getWidth();
        // Centering offset: for 5 cells of 135 px, (8 − 5) × 135 / 2 = 202.5, so each side padding
        // gets 202 px and cell i is sent to x = i × 135 + 202.5.
        final float padding = ((8.0f - ((float) size)) * cellWidth) / 2.0f;
        if (size == 8) {
            this.leftPadding.getLayoutParams().width = 0;
            this.rightPadding.getLayoutParams().width = 0;
        } else if (padding != 0.0f) {
            this.leftPadding.getLayoutParams().width = (int) padding;
            this.rightPadding.getLayoutParams().width = (int) padding;
        }
        int i = 0;
        int lastEnd = 0;
        while (i < size) {
            final int duration;
            final CrossCellLayOut cell = cells[i];
            cell.getRootPoint();
            // Each cell shakes for 100 ms starting 100 ms after the previous one, then slides to
            // its row slot at y 0 over start + 400 ms.
            final int start = 100 * i;
            final int end = start + 400;
            final float x = ((float) i) * cellWidth + padding;
            // Only the last cell sets a nonzero duration; earlier iterations carry the previous
            // lastEnd, which is still 0. For 5 cells the last has start 400 and end 800, giving
            // 800 + 450 = 1250 ms, the delay before the keyboard appears.
            if (i == size - 1) {
                duration = end + (start + 50);
            } else {
                duration = lastEnd;
            }
            YoYo.with(Techniques.Shake).delay((long) start).duration(100).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    cell.animate().setStartDelay(0).setDuration((long) end).setInterpolator(CreateGameActivity.this.decelerateInterpolator).x(x).y(0.0f);
                }
            }).playOn(cell);
            i++;
            lastEnd = duration;
        }
        // Title and info panel fade out while the row is shown; gridRunner fades them back in.
        this.titleRow.animate().setDuration(500).alpha(0.0f);
        this.infoPanel.animate().setDuration(200).alpha(0.0f);
        // Moves the cells back to their root positions once the keyboard is hidden.
        final Runnable gridRunner = new Runnable() {
            @Override
            public void run() {
                CreateGameActivity.this.titleRow.animate().alpha(1.0f);
                CreateGameActivity.this.infoPanel.animate().setDuration(200).alpha(1.0f);
                int j;
                CrossCellLayOut cell;
                ViewPropertyAnimator animator;
                // Going backwards, cells return last to first with accelerating motion, taking
                // (end − j) × 200 + 266 ms each. Cell 0 bounces and takes 400 × end + 399 ms; for
                // 5 cells that is 266 ms for cell 4 and 1999 ms for cell 0.
                if (!isForward) {
                    int end = size - 1;
                    for (j = end; j >= 0; j--) {
                        cell = cells[j];
                        animator = cell.animate().setDuration((long) (((end - j) * 200) + 266));
                        if (j == 0) {
                            animator.setDuration((long) (((end * 200) + 266) + (end * 200) + 133));
                        }
                        Interpolator interpolator = CreateGameActivity.this.accelerateInterpolator;
                        if (j == 0) {
                            interpolator = CreateGameActivity.this.bounceInterpolator;
                        }
                        animator.setInterpolator(interpolator).x(cell.getRootPoint().x).y(cell.getRootPoint().y);
                    }
                } else {
                    j = 0;
                    while (j < size) {
                        cell = cells[j];
                        // Going forwards, cell j bounces home over j × 200 + 266 ms, so later
                        // cells land later.
                        cell.animate().setStartDelay(0).setDuration((long) ((j * 200) + 266)).setInterpolator(CreateGameActivity.this.bounceInterpolator).x(cell.getRootPoint().x).y(cell.getRootPoint().y);
                        j++;
                    }
                }
            }
        };
        // Stored rather than run here; onKeyboardHidden posts it once the popup closes.
        this.popupManager.setHideCallback(gridRunner);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CreateGameActivity.this.popupManager.show();
            }
        }, (long) lastEnd);
    }

    @Override
    public boolean handleInput(String typeName) {
        // The adapter's result is passed straight back to the keyboard.
        return this.gameController.typeAndAdvance(typeName);
    }

    @Override
    public boolean canUndo() {
        // Returns whether the adapter moved to the previous cell.
        return this.gameController.moveToPreviousCell();
    }

    @Override
    public boolean advanceCell() {
        // Returns whether the adapter moved to the next cell.
        return this.gameController.moveToNextCell();
    }

    @Override
    protected void onAdsEnabledChanged(boolean visible) {
    }

    /**
     * Posts the pending return animation and clears it so it runs once per showing. It then
     * restores the title and menu and autosaves the draft.
     */
    @Override
    public void onKeyboardHidden() {
        Runnable work = this.popupManager.getHideCallback();
        if (work != null) {
            this.handler.post(work);
            this.popupManager.setHideCallback(null);
        }
        this.animating = false;
        setTitle(R.string.create_game_title);
        setMenuVisible(false);
        saveGame(true);
    }

    @Override
    public void onHintChanged(String letter) {
        // The letter is ignored; the keyboard opens on the adapter's hint cell with isWhite true.
        showCellsFor(true, this.gameController.getHintCell());
    }

    @Override
    public void onBillingChecked(boolean isRefreshing) {
    }

    @Override
    public void onBackPressed() {
        // With the keyboard up, back only hides it; onKeyboardHidden then handles the return
        // animation and autosave.
        if (this.popupManager.isShowing()) {
            this.popupManager.hide();
            return;
        }
        overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
        super.onBackPressed();
    }

    @Override
    public void onClueSelected(String data, boolean onlyTodayData, boolean completeUpdate) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
        // Blocks screenshots and screen recording when enabled in resources.
        if (getResources().getBoolean(R.bool.secure_window)) {
            // FLAG_SECURE is applied to the window before the content view is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_create_game);
        setTitle(getString(R.string.create_game_title));
        this.storage = CacheManager.getInstance(this);
        this.boardView = findViewById(R.id.board_view);
        this.gridFrame = findViewById(R.id.grid_frame);
        this.gridView = (GridView) findViewById(R.id.grid_view);
        this.footerView = findViewById(R.id.footer_view);
        this.actionButton = findViewById(R.id.action_button);
        this.saveButton = findViewById(R.id.save_button);
        this.clearButton = findViewById(R.id.clear_button);
        this.nextButton = findViewById(R.id.next_button);
        this.prevButton = findViewById(R.id.prev_button);
        this.leftPadding = findViewById(R.id.left_padding);
        this.rightPadding = findViewById(R.id.right_padding);
        this.titleRow = findViewById(R.id.title_row);
        this.footerRow = findViewById(R.id.footer_row);
        this.infoPanel = findViewById(R.id.info_panel);
        this.messageText = (TextView) findViewById(R.id.message_text);
        // The activity is the keyboard's listener, which routes input and hide events to the
        // methods below.
        this.popupManager = new KeyboardController(this, (RelativeLayout) findViewById(R.id.keyboard_container), null, this);
        this.popupManager.setListener(this);
        this.touchBlocker = findViewById(R.id.touch_blocker);
        this.touchBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Posting to boardView defers the work until after layout, when its width is known; a 1001
        // px board gives ceil(125.125) = 126 px cells.
        this.boardView.post(new Runnable() {
            @Override
            public void run() {
                CreateGameActivity.this.cellSize = (int) Math.ceil(CreateGameActivity.this.boardView.getWidth() / 8.0);
                CreateGameActivity.this.loadGame();
            }
        });
        FirebaseAnalytics.getInstance(this).logEvent("SHBODO_PORBO_CREATE_GAME_VIEW", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_game, menu);
        this.optionsMenu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // With the keyboard showing, home hides it and consumes the event. Otherwise it sets the
        // transition and returns false, leaving the event unconsumed.
        if (itemId == android.R.id.home) {
            if (this.popupManager.isShowing()) {
                this.popupManager.hide();
                return true;
            }
            overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
            return false;
        }
        if (itemId == R.id.action_save) {
            // Manual save: it reports an empty draft or success with a toast, then falls through
            // to super.
            saveGame(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int findKeyAt(MotionEvent e) {
        // Coordinates are taken relative to the centred word, using the cell size as the slot
        // size. Touches left of the first slot, at exactly its edge, or from the last slot's end
        // on return -1. For example, with a 1080 px board and 202 px padding, x = 500 maps to
        // (500 - 202) / 135 = index 2.
        float x = e.getX() - ((float) this.leftPadding.getWidth());
        float cell = (float) this.cellSize;
        int count = this.gameController.getCells().length;
        if (x > 0.0f && x < ((float) count) * cell) {
            return (int) (x / cell);
        }
        return -1;
    }

    @Override
    public void selectKey(int index) {
        // Forwards the index the keyboard resolved, typically from findKeyAt.
        this.gameController.selectIndex(index);
    }
}
