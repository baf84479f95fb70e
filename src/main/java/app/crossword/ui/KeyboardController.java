/*
 * Drives an on-screen Bengali keyboard shown over a crossword cell. attachTo records the cell,
 * brings the container forward, builds or rebinds the key grid in setupKeys, and places a preview
 * view at the cell's window position. show and hide animate the panels in and out. Key presses
 * from the grid or the conjunct row go to the grid's handleKey, and document changes return
 * through the KeyboardListener callbacks. Input, undo and advance decisions go to the
 * KeyInputListener set with setListener, and a false answer hides the keyboard; all delayed work
 * shares one Handler.
 */
package app.crossword.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.view.MaterialIntroView;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.bongcrossword.widget.component.CrossCellLayOut;
import com.talmelio.bongfloatkeyboard.component.AnsKeyTextView;
import com.talmelio.bongfloatkeyboard.component.KeyGridView;

import java.util.ArrayList;
import java.util.List;

import app.puzzle.util.AppSettings;
import app.puzzle.util.SwipeListener;
import app.res.ids.CellDrawables;
import app.res.ids.ColorRes;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import bangla.text.BanglaTextHelper;
import keyboard.BengaliKeyView;
import keyboard.Keycode;
import adapter.CellAdapter;
import document.KeyboardListener;
import crossword.KeyInputListener;

/**
 * Implements KeyboardListener so the key grid can report document changes and key acceptance back
 * here, and OnClickListener for the conjunct keys built in setupKeys.
 */
public class KeyboardController implements KeyboardListener, View.OnClickListener {

    /**
     * The cell being edited. Each attachTo with a non-null cell replaces it, and refreshKeyboard
     * and show read it.
     */
    private CrossCellLayOut cellLayout;
    /**
     * Built in the constructor with a touch listener that consumes every event it receives.
     */
    private CrossCellLayOut touchGuard;

    private View toolbar;
    private View spacer;
    private final View keyboardPanel;
    private final View shadowPanel;
    private final KeyGridView keyGrid;
    private View swipeArea;

    private LinearLayout yuktaLayout;
    private ImageView iconView;
    private AnsKeyTextView previewText;

    private Context context;
    private RelativeLayout container;

    private int topInset = 0;
    /**
     * Created on the constructing thread, so every postDelayed callback in this class runs on that
     * thread's looper.
     */
    private Handler handler;
    private View scrollTarget;
    /**
     * Decides what happens on input, undo, advance and key selection. While it is null,
     * handleBack, handleInput, checkAndHide and the swipe-area press do nothing, and the keyboard
     * stays up.
     */
    private KeyInputListener listener;

    private SparseArray keyViews = new SparseArray();
    /**
     * The conjunct key whose text equals the literal compared in setupKeys. The conjunct showcase
     * targets it, and it stays null until setupKeys builds the row.
     */
    private View yuktaKeyView = null;
    private Runnable hideCallback;
    /**
     * Set when the user taps through the hide-button showcase; read and written through
     * isSuppressed and setSuppressed.
     */
    private boolean suppressed = false;
    /**
     * Created on the first setupKeys call. While it is null, setupKeys treats the grid as not yet
     * configured and runs its one-time setup.
     */
    private CellAdapter keyAdapter = null;

    private int pendingRow = 0;
    private int pendingCol = 0;
    /**
     * One eighth of the screen width in pixels; for example, a 1080 px wide screen gives 135. It
     * sets the spacer height and is the unit of the hint scroll in show.
     */
    private final int keyWidth;
    /**
     * Built on the first show that needs it and reused on later shows, so only one instance is
     * ever posted.
     */
    private Runnable scrollRunnable;

    /**
     * Conjunct keys in the order they were created. setupKeys builds the conjunct row only while
     * this list is empty, and onDocumentChanged and reset walk it.
     */
    private List<BengaliKeyView> keyViewList = new ArrayList<>();

    private Activity activity;

    private String[] layoutKeys = null;

    /**
     * Looks up every panel inside container, so its layout must already contain views with these
     * ids. The preview view is created here and added to the container.
     */
    public KeyboardController(Context context, RelativeLayout container, CrossCellLayOut cellLayout, Activity activity) {

        this.handler = new Handler();
        this.container = container;
        this.context = context;
        this.cellLayout = cellLayout;
        this.touchGuard = new CrossCellLayOut(context, 1002);

        this.activity = activity;

        toolbar = container.findViewById(ViewIds.toolbar);
        spacer = container.findViewById(ViewIds.spacer);
        keyboardPanel = container.findViewById(ViewIds.keyboardPanel);
        shadowPanel = container.findViewById(ViewIds.shadowPanel);

        swipeArea = container.findViewById(ViewIds.swipeArea);
        // Returning true consumes every touch that reaches the container itself, so the touch is
        // not passed on to views behind it.
        container.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
        touchGuard.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
        // The preview is positioned in window coordinates, so the bars above the content are subtracted.
        this.topInset = getStatusBarHeight() + getActionBarHeight();

        keyGrid = container.findViewById(ViewIds.keyGrid);
        yuktaLayout = container.findViewById(ViewIds.yuktaLayout);
        iconView = container.findViewById(ViewIds.iconView);
        // Added last to the container, so it is drawn after the container's other children.
        previewText = new AnsKeyTextView(context);
        previewText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        previewText.setGravity(Gravity.CENTER);
        previewText.setBackgroundResource(CellDrawables.previewBackground);
        container.addView(previewText);
        keyGrid.setMaxCount(1);
        // A downward swipe on the grid hides the keyboard and logs an analytics event with an
        // empty bundle. Swipes in the other three directions are ignored.
        keyGrid.setOnTouchListener(
                new SwipeListener(context) {
                    @Override
                    public void onSwipeDown(float x, float y) {
                        hide();
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        Bundle bundle = new Bundle();
                        firebaseAnalytics.logEvent("SWIPE_DOWN_KEYBOARD_CLOSE", bundle);
                    }

                    @Override
                    public void onSwipeUp(float x, float y) {}

                    @Override
                    public void onSwipeLeft(float x, float y) {}

                    @Override
                    public void onSwipeRight(float x, float y) {}
                });
        swipeArea.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the press is handled. A negative code
                        // from findKeyAt means no key, and the event is then left unconsumed.
                        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                            int charCode = listener.findKeyAt(event);
                            if (charCode >= 0) {
                                // The key is committed 200 ms after the press rather than at once.
                                // commitPendingKey resets the grid's keys and passes the code to
                                // the listener.
                                handler.postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                commitPendingKey(charCode);
                                            }
                                        },
                                        200);
                                return true;
                            }
                        }
                        return false;
                    }
                });
        this.scrollTarget = container.findViewById(ViewIds.scrollTarget);
        this.keyWidth = context.getResources().getDisplayMetrics().widthPixels / 8;
        // The spacer is one key width tall, so its height follows the screen width.
        spacer.getLayoutParams().height = keyWidth;
    }

    /**
     * Sizes the preview to the cell's layout width and height and moves it to the cell's window
     * position, with y shifted up by topInset. For example, a cell at window y 400 with a 63 px
     * status bar and a 147 px action bar lands at y 190. The preview is left invisible.
     */
    private void positionPreview(int[] location, CrossCellLayOut cellLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = cellLayout.getLayoutParams().width;
        layoutParams.height = cellLayout.getLayoutParams().height;
        previewText.setLayoutParams(layoutParams);
        previewText.setY((float) (location[1] - topInset));
        previewText.setX((float) location[0]);
        previewText.setVisibility(View.INVISIBLE);
    }

    /**
     * The keys are set up before the container becomes visible. bringToFront reorders the
     * container so it draws above its siblings in the parent.
     */
    private void showAt(CrossCellLayOut cellLayout, int keyboardMode) {
        this.container.bringToFront();
        setupKeys(cellLayout, keyboardMode);
        this.container.setVisibility(View.VISIBLE);
    }

    /**
     * Last step of the showcase chain: ra key, then conjunct key, then hide key. It shows only
     * when the showcase preference is true. Tapping through marks the keyboard suppressed, stores
     * a flag and hides the keyboard. It dereferences keyAdapter, so it must run after setupKeys
     * has created it.
     */
    private void showShowcaseHint() {
        if (AppSettings.getInstance().getBoolean(this.context, this.context.getString(StringRes.showcasePrefKey), false)) {
            new MaterialIntroView.Builder(activity)
                    .enableDotAnimation(true)
                    .enableIcon(false)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.NORMAL)
                    .setDelayMillis(100)
                    .enableFadeAnimation(true)
                    .enableDotAnimation(true)
                    .performClick(true)
                    .setInfoText(this.context.getString(StringRes.showcaseHideText))
                    .setShape(ShapeType.RECTANGLE)
                    .setTarget(this.keyAdapter.getHideKeyView())
                    .setMaskColor(
                            ContextCompat.getColor(
                                    this.context, ColorRes.showcaseColor))
                    .setUsageId("showcaseHideButton2")
                    .setListener(
                            new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String str) {
                                    suppressed = true;
                                    AppSettings.getInstance().putBoolean(context, context.getString(StringRes.hideShowcaseShownKey), true);
                                    hide();
                                }
                            })
                    .show();
        }
    }

    /**
     * Starts the showcase chain and is skipped when the adapter has no ra key view. Tapping
     * through sends the literal letter to the grid's handleKey, then moves on to the conjunct
     * showcase.
     */
    private void showRaShowcase() {
        if (AppSettings.getInstance().getBoolean(this.context, this.context.getString(StringRes.showcasePrefKey), false)
                && this.keyAdapter.getRaKeyView() != null) {
            new MaterialIntroView.Builder(activity)
                    .enableDotAnimation(true)
                    .enableIcon(false)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.NORMAL)
                    .setDelayMillis(100)
                    .enableFadeAnimation(true)
                    .enableDotAnimation(true)
                    .performClick(true)
                    .setInfoText(this.context.getString(StringRes.showcaseRaText))
                    .setShape(ShapeType.RECTANGLE)
                    .setTarget(this.keyAdapter.getRaKeyView())
                    .setMaskColor(
                            ContextCompat.getColor(
                                    this.context, ColorRes.showcaseColor))
                    .setUsageId("showcaseRaKey2")
                    .setListener(
                            new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String str) {
                                    keyGrid.handleKey(new Keycode("র"));
                                    showYuktaShowcase();
                                }
                            })
                    .show();
        }
    }

    /**
     * Second step of the chain. It is skipped until setupKeys has found the matching conjunct key,
     * and tapping through moves on to the hide-key showcase.
     */
    private void showYuktaShowcase() {
        if (AppSettings.getInstance().getBoolean(this.context, this.context.getString(StringRes.showcasePrefKey), false)
                && this.yuktaKeyView != null) {
            new MaterialIntroView.Builder(activity)
                    .enableDotAnimation(true)
                    .enableIcon(false)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.NORMAL)
                    .setDelayMillis(100)
                    .enableFadeAnimation(true)
                    .enableDotAnimation(true)
                    .performClick(true)
                    .setInfoText(this.context.getString(StringRes.showcaseYuktaText))
                    .setShape(ShapeType.CIRCLE)
                    .setTarget(this.yuktaKeyView)
                    .setMaskColor(
                            ContextCompat.getColor(
                                    this.context, ColorRes.showcaseColor))
                    .setUsageId("showcaseSecondYuktaKey2")
                    .setListener(
                            new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String str) {
                                    showShowcaseHint();
                                }
                            })
                    .show();
        }
    }

    /**
     * The first call creates the adapter, the click handling and the 8 columns, and applies
     * the keyboard mode. Later calls only rebind the observer, reset the keys and
     * refresh the text, so a different mode passed later has no effect.
     */
    private void setupKeys(CrossCellLayOut cellLayout, int keyboardMode) {
        // Rebound on every call so the grid reports to whichever cell is now attached.
        this.keyGrid.setObserver(cellLayout);
        if (this.keyAdapter == null) {
            // The controller is registered as the grid's document listener only once, at the same
            // time the adapter is created.
            this.keyGrid.setDocumentListener(this);
            this.keyAdapter = new CellAdapter(this.context, this.keyGrid, cellLayout.getHeight());
            this.keyGrid.setNumColumns(8);
            this.keyGrid.setAdapter(this.keyAdapter);
            // One tap can run several branches. Delete and hide are matched by position, and then
            // any BengaliKeyView goes to handleKey. An add-on key without a preview, or a
            // reph-mode key without a before-preview, is dropped instead.
            this.keyGrid.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                            if (position == keyAdapter.getDeleteKeyPosition()) {
                                keyGrid.deleteLastChar();
                            }
                            if (position == keyAdapter.getHideKeyPosition()) {
                                KeyboardController.this.hide();
                            }
                            if (view instanceof BengaliKeyView) {
                                BengaliKeyView bengaliKeyView = (BengaliKeyView) view;
                                if (bengaliKeyView.isAddOn() && bengaliKeyView.getPreviewPunch() == null) {
                                    return;
                                }
                                if (bengaliKeyView.isRephMode() && bengaliKeyView.getPreviewPunchBefore() == null) {
                                    return;
                                }
                                keyGrid.handleKey(bengaliKeyView.getKeycode());
                            }
                        }
                    });
            // Eight times the current cell's height; for example, 90 px cells give a 720 px grid.
            this.keyGrid.getLayoutParams().height = this.cellLayout.getHeight() * 8;
            this.keyAdapter.setStartPosition(0);
            this.keyAdapter.setKeyboardMode(keyboardMode);
            this.keyAdapter.setPageEnabled(0, true);
            this.keyAdapter.notifyDataSetChanged();
            this.keyGrid.invalidate();
            this.keyGrid.requestLayout();
        }
        // Runs on every call: it clears the grid's key state and reloads the cell's text into the
        // grid.
        this.keyGrid.resetKeys();
        refreshKeyboard(0);
        // The conjunct row is built only once, and later calls reuse the same key views.
        if (this.keyViewList.size() == 0) {
            float textSize = this.keyAdapter.getTextSize();
            float smallTextSize = this.keyAdapter.getSmallTextSize();
            this.keyAdapter.prepare();
            float cellWidth = (float) cellLayout.getWidth();
            // The scrolling conjunct row fades over two cell widths at its edges.
            this.scrollTarget.setFadingEdgeLength(
                    (int) (cellWidth * 2.0f));
            // Each conjunct from the text helper becomes one square key, a cell width on each
            // side. The key reads document state from the grid and sends clicks to onClick.
            for (String conjunct : (List<String>) BanglaTextHelper.getInstance().getAllConjuncts()) {
                BengaliKeyView bengaliKeyView = new BengaliKeyView(context, conjunct);
                bengaliKeyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                bengaliKeyView.getLayoutParams().height = (int) cellWidth;
                bengaliKeyView.getLayoutParams().width = (int) cellWidth;
                bengaliKeyView.setClickable(true);
                bengaliKeyView.setBackgroundResource(CellDrawables.yuktaKeyBackground);
                bengaliKeyView.setTextSize(textSize);
                bengaliKeyView.setGravity(Gravity.CENTER);
                bengaliKeyView.setTextSizeSmall(smallTextSize);
                this.yuktaLayout.addView(bengaliKeyView);
                bengaliKeyView.setClickable(true);
                bengaliKeyView.setOnClickListener(this);
                bengaliKeyView.setYuktaKey(true);
                bengaliKeyView.setDocReader(this.keyGrid);
                this.keyViewList.add(bengaliKeyView);
                if ("র্ক".equals(conjunct)) {
                    this.yuktaKeyView = bengaliKeyView;
                }
            }
            // A single-space text view at the key text size is appended after the last conjunct
            // key.
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            textView.setText(" ");
            this.yuktaLayout.addView(textView);
            this.previewText.setTextSize(textSize);
        }
        // Only when the cell already has text are the conjunct previews refreshed from the grid's
        // current document and ending string.
        if (cellLayout != null && !TextUtils.isEmpty(cellLayout.getText())) {
            onDocumentChanged(this.keyGrid.getCurrentDocument(), this.keyGrid.getDocumentEndingString());
        }
        // The chain is attempted on every setup, and the preference check inside decides whether
        // anything shows.
        showRaShowcase();
    }

    /**
     * Fades the panels in and slides the grid up. It does not change the container's visibility,
     * which showAt sets.
     */
    public void show() {
        this.toolbar.animate().setDuration(500).alpha(1.0f);
        this.keyboardPanel.animate().setDuration(600).alpha(1.0f);
        this.shadowPanel.animate().setDuration(600).alpha(1.0f);
        YoYo.with(Techniques.SlideInUp).duration(300).playOn(this.keyGrid);
        this.spacer.animate().setDuration(500).alpha(1.0f);
        // True only when a cell is attached and its text is empty. Only then is the scroll hint
        // posted, 450 ms later.
        if (!(this.cellLayout == null || !TextUtils.isEmpty(this.cellLayout.getText()))) {
            if (this.scrollRunnable == null) {
                // Scrolls the conjunct row back into place to hint that it can be scrolled.
                this.scrollRunnable = new Runnable() {
                    public void run() {
                        // Jumps 20 key widths to the right, then animates scrollX to minus 20 key
                        // widths over 600 ms. With 135 px keys, that is from 2700 to −2700.
                        scrollTarget.scrollTo(keyWidth * 20, 0);
                        ObjectAnimator animator = ObjectAnimator.ofInt(scrollTarget, "scrollX", new int[]{keyWidth * -20});
                        animator.setDuration(600);
                        animator.start();
                    }
                };
            }
            this.handler.postDelayed(this.scrollRunnable, 450);
        }
    }

    /**
     * Does nothing for a null cell. The cell's window location is read before showAt, and the
     * preview is placed after the keys are set up.
     */
    public void attachTo(CrossCellLayOut cellLayout, int keyboardMode, boolean paramBoolean) {
        if (cellLayout != null) {
            this.cellLayout = cellLayout;
            int[] xy = new int[2];
            cellLayout.getLocationInWindow(xy);
            showAt(cellLayout, keyboardMode);
            positionPreview(xy, cellLayout);
        }
    }

    /**
     * Rebinds the grid to the current cell and copies its text in, using an empty string when the
     * text is null or empty. Does nothing before a cell is attached.
     */
    public void refreshKeyboard(int keyboardMode) {
        if (this.cellLayout != null) {
            this.keyGrid.setObserver(this.cellLayout);
            this.keyGrid.setDocumentText(TextUtils.isEmpty(this.cellLayout.getText()) ? "" : this.cellLayout.getText());
        }
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void setListener(KeyInputListener l) {
        this.listener = l;
    }

    public void setHideCallback(Runnable runnable) {
        this.hideCallback = runnable;
    }

    /**
     * Calls checkAndHide before returning an empty string, so each call may move to the next cell
     * or hide the keyboard.
     */
    @Override
    public String getInitialText() {
        checkAndHide();
        return "";
    }

    @Override
    public void onDocumentChanged(final String current, final String ending) {
        this.handler.postDelayed(
                new Runnable() {
                    public void run() {
                        for (BengaliKeyView bengaliKeyView : keyViewList) {
                            bengaliKeyView.updatePreview(ending);
                        }
                    }
                },
                50);
    }

    /**
     * Passes the key to handleInput and returns false whether or not the listener accepted the
     * input.
     */
    @Override
    public boolean acceptsKey(String str) {
        handleInput(str);
        return false;
    }

    /**
     * A conjunct key click reaches the grid 300 ms later, and only while that key is in conjunct
     * mode. An AnsKeyTextView click calls refreshKeyboard with the view's id.
     */
    public void onClick(View view) {
        if (view instanceof AnsKeyTextView) {
            refreshKeyboard(((AnsKeyTextView) view).getId());
        }
        if (view instanceof BengaliKeyView) {
            final BengaliKeyView bengaliKeyView = (BengaliKeyView) view;
            if (bengaliKeyView.isYuktaMode()) {
                this.handler.postDelayed(
                        new Runnable() {
                            public void run() {
                                keyGrid.handleKey(bengaliKeyView.getKeycode());
                            }
                        },
                        300);
            }
        }
    }

    public void hide() {
        // Every panel fades and the grid slides down over 500 ms. The container stays visible
        // until the delayed step below.
        this.toolbar.animate().setDuration(500).alpha(0.0f);
        this.keyboardPanel.animate().setDuration(500).alpha(0.0f);
        this.shadowPanel.animate().setDuration(500).alpha(0.0f);
        YoYo.with(Techniques.SlideOutDown).duration(500).playOn(this.keyGrid);
        this.spacer.animate().setDuration(500).alpha(0.0f);
        // Runs after the 500 ms animations. Only then is the container gone, the keys
        // reset and the listener told.
        this.handler.postDelayed(
                new Runnable() {
                    public void run() {
                        container.setVisibility(View.GONE);
                        keyGrid.resetKeys();
                        if (listener != null) {
                            listener.onKeyboardHidden();
                        }
                    }
                },
                550);
    }

    /**
     * Resolves the theme's action bar size to pixels, or returns 0 when the theme does not define
     * the attribute.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        if (this.context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, this.context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public void reset() {
        for (BengaliKeyView bengaliKeyView : this.keyViewList) {
            bengaliKeyView.setVisibility(View.VISIBLE);
            bengaliKeyView.clearPreview();
        }
        this.previewText.setText("");
    }

    public Runnable getHideCallback() {
        return this.hideCallback;
    }

    /**
     * Looks up the platform's status bar height dimension by name. getIdentifier returns 0 when no
     * such resource exists, and 0 is then returned.
     */
    public int getStatusBarHeight() {
        int height = 0;
        int identifier = this.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            height = this.context.getResources().getDimensionPixelSize(identifier);
        }
        return height;
    }

    /**
     * Resets the grid's keys, then hides the keyboard when the listener reports nothing to undo.
     */
    public void handleBack() {
        if (this.listener != null) {
            this.keyGrid.resetKeys();
            if (!this.listener.canUndo()) {
                hide();
            }
        }
    }

    /**
     * Resets the grid's keys and passes the string to the listener. A false result hides the
     * keyboard.
     */
    public void handleInput(String str) {
        if (this.listener != null) {
            this.keyGrid.resetKeys();
            if (!this.listener.handleInput(str)) {
                hide();
            }
        }
    }

    /**
     * Hides the keyboard when the listener cannot advance. Otherwise it reloads the current cell's
     * text into the grid.
     */
    public void checkAndHide() {
        if (this.listener != null) {
            if (!this.listener.advanceCell()) {
                hide();
            } else {
                refreshKeyboard(0);
            }
        }
    }

    public boolean isSuppressed() {
        return this.suppressed;
    }

    /**
     * Based only on the container's visibility, so it stays true during the fade-out and until the
     * 550 ms hide step runs.
     */
    public boolean isShowing() {
        return this.container.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs 200 ms after the swipe-area press. The listener is checked again because it may have
     * been replaced or cleared since then.
     */
    private void commitPendingKey(int charCode) {
        if (this.listener != null) {
            this.keyGrid.resetKeys();
            this.listener.selectKey(charCode);
        }
    }
}
