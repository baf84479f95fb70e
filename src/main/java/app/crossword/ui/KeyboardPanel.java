/*
 * Drives an on-screen Bengali key panel. show binds a DocumentEditor and reveals the panel, after
 * which setupGrid builds the CellAdapter and click handling once and also builds, once, a
 * scrolling row of conjunct keys. Key taps edit the grid's document, using one-key handling when
 * maxCount is 1 and cursor editing otherwise. The grid reports back through the KeyboardListener
 * methods, which pass input to the KeyInputListener and hide the panel when input is refused or no
 * further cell follows. boundDoc is shared by setupGrid and applyQuery, so show or resetWith must
 * run first.
 */
package app.crossword.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talmelio.bongcrossword.widget.component.CrossCellLayOut;
import com.talmelio.bongfloatkeyboard.component.AnsKeyTextView;
import com.talmelio.bongfloatkeyboard.component.KeyGridView;

import java.util.ArrayList;
import java.util.List;

import adapter.CellAdapter;
import app.puzzle.util.SwipeListener;
import app.res.ids.CellDrawables;
import app.res.ids.ViewIds;
import bangla.text.BanglaTextHelper;
import crossword.KeyInputListener;
import document.KeyboardListener;
import keyboard.BengaliKeyView;
import keyboard.LocalIndexKeyView;

public class KeyboardPanel implements KeyboardListener, View.OnClickListener {

    // ── Constants ──

    private static final int YUKTA_KEY_BACKGROUND = CellDrawables.yuktaKeyBackground;
    /**
     * Marks a LocalIndexKeyView that carries no index; taps on such keys are dropped in the
     * item-click handler instead of being dispatched.
     */
    private static final int NO_LOCAL_INDEX       = -1;

    // ── State ──

    private final KeyGridView gridView;
    /**
     * Either the caller's settings or, when null is passed, a default set built in the
     * constructor; its column count divides the screen width, so it must be nonzero.
     */
    private final KeyboardSettings config;
    /**
     * Square key edge in pixels, screen width divided by column count; 1080 px over 10 columns
     * gives 108 px, which is also the header height.
     */
    private final int keySize;

    private final SparseArray viewCache = new SparseArray();

    private int topInset = 0;

    // ── Internal state ──

    private String[] keyNames            = null;
    private View selectedKey             = null;
    private boolean isEnabled            = false;
    /**
     * Exactly 1 switches editing to handleKey and deleteLastChar; any other value uses
     * insertAtCursor and deleteAtCursor.
     */
    private int maxCount                 = 20;
    /**
     * Stays null until the first setupGrid, which takes that as the signal to wire the adapter,
     * the click listener and the grid height just once.
     */
    private CellAdapter keyAdapter       = null;
    private int sessionPosition          = 0;
    private int keysLeft                 = 0;
    /**
     * Conjunct keys built by setupGrid; an empty list means the row has not been built yet, and
     * reset walks it to restore visibility and clear previews.
     */
    private List<BengaliKeyView> keyViews = new ArrayList<>();

    private Context context;
    private Activity activity;
    /**
     * Document the grid observes; set by show or resetWith and read by setupGrid without a null
     * check.
     */
    private DocumentEditor boundDoc;
    private KeyInputListener inputListener;

    /**
     * Created on the constructing thread, so delayed preview updates and conjunct inserts run on
     * that thread's looper.
     */
    private Handler handler = new Handler();
    private CrossCellLayOut cellLayout;
    private View headerBar;
    private ImageView iconView;

    private HorizontalScrollView scrollView;
    private LinearLayout yuktaLayout;
    private View popupView;

    // ── Construction ──

    public KeyboardPanel(Activity activity, View panelView) {
        // Uses a 20-key limit and the built-in default settings.
        this(activity, panelView, 20, null);
    }

    public KeyboardPanel(Activity activity, View panelView, int maxCount,
                          KeyboardSettings settings) {

        this.maxCount = maxCount;
        this.popupView = panelView;
        this.context = activity;
        this.cellLayout = new CrossCellLayOut(context, 1002);
        this.activity = activity;

        // Consume touches on the panel and overlay
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        cellLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        topInset = getStatusBarHeight() + getActionBarHeight();

        // Bind views
        this.headerBar = popupView.findViewById(ViewIds.keyboardHeader);
        this.gridView = popupView.findViewById(ViewIds.keyGrid);
        this.yuktaLayout = popupView.findViewById(ViewIds.yuktaContainer);
        this.iconView = popupView.findViewById(ViewIds.keyboardIcon);
        this.scrollView = panelView.findViewById(ViewIds.yuktaScroll);

        // Resolve settings
        if (settings == null) {
            // Fallback configuration with 10 columns and haptics and swipe on; the other numbers
            // are passed through as given.
            this.config = new KeyboardSettings();
            this.config.setColumnCount(10);
            this.config.setHapticEnabled(true);
            this.config.setMaxRows(70);
            this.config.setAnimationScale(2.3);
            this.config.setGestureThreshold(3.2);
            this.config.setSwipeEnabled(true);
        } else {
            this.config = settings;
        }

        // Compute layout dimensions
        this.keySize = context.getResources().getDisplayMetrics().widthPixels / this.config.getColumnCount();
        // Makes the header exactly one key tall.
        headerBar.getLayoutParams().height = keySize;

        // Swipe-down to dismiss
        if (this.config.getShowShowcase()) {
            // The swipe-down listener is attached only when getShowShowcase is true, and it hides
            // the panel only if the panel is visible.
            gridView.setOnTouchListener(new SwipeListener(activity) {
                @Override
                public void onSwipeDown(float velocityX, float velocityY) {
                    super.onSwipeDown(velocityX, velocityY);
                    if (KeyboardPanel.this.isShowing()) {
                        KeyboardPanel.this.hidePanel();
                    }
                }
            });
        }
    }

    // ── Listener callbacks ──

    private void dispatchIndex(int localIndex) {
        // Without a listener the tap is ignored; otherwise key state is reset before the index is
        // forwarded.
        if (inputListener != null) {
            gridView.resetKeys();
            inputListener.selectKey(localIndex);
        }
    }

    // ── Panel show / hide ──

    private void showPanel() {
        // Raising, showing and filling the grid are wrapped together so they can run at the end of
        // the fade or immediately.
        final Runnable setup = new Runnable() {
            @Override
            public void run() {
                KeyboardPanel.this.popupView.bringToFront();
                KeyboardPanel.this.popupView.setVisibility(View.VISIBLE);
                setupGrid();
            }
        };

        boolean animate = config.getShowShowcase();
        if (animate) {
            // With showcase on, setup waits for the 200 ms fade-in to finish, so the grid is
            // filled only after the animation.
            YoYo.with(Techniques.FadeIn)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override public void call(Animator animator) {
                        setup.run();
                    }
                })
                .duration(200)
                .playOn(popupView);
        } else {
            setup.run();
        }
    }

    private void setupGrid() {
        // Observer and limit are set on every show because boundDoc changes with each call to
        // show.
        gridView.setObserver(this.boundDoc);
        gridView.setMaxCount(maxCount);

        if (keyAdapter == null) {
            gridView.setDocumentListener(this);

            // Same formula as the keySize field, so it gives the same value while width and column
            // count are unchanged.
            int keySize = context.getResources().getDisplayMetrics().widthPixels / config.getColumnCount();

            keyAdapter = new CellAdapter(context, gridView, keySize, config);
            gridView.setNumColumns(config.getColumnCount());
            gridView.setAdapter(keyAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Delete key
                    if (position == keyAdapter.getDeleteKeyPosition()) {
                        if (maxCount == 1) {
                            gridView.deleteLastChar();
                        } else {
                            gridView.deleteAtCursor();
                        }
                    }

                    // Done / dismiss key
                    if (position == keyAdapter.getHideKeyPosition()) {
                        KeyboardPanel.this.hidePanel();
                    }

                    if (view instanceof LocalIndexKeyView) {
                        LocalIndexKeyView indexKey = (LocalIndexKeyView) view;
                        if (indexKey.getLocalIndex() != NO_LOCAL_INDEX) {
                            dispatchIndex(indexKey.getLocalIndex());
                        }
                    } else if (view instanceof BengaliKeyView) {
                        BengaliKeyView textKey = (BengaliKeyView) view;

                        // Add-on keys without a preview and reph-mode keys with nothing before
                        // them insert nothing.
                        if (textKey.isAddOn() && textKey.getPreviewPunch() == null) {
                            return;
                        }
                        if (textKey.isRephMode() && textKey.getPreviewPunchBefore() == null) {
                            return;
                        }

                        if (maxCount == 1) {
                            gridView.handleKey(textKey.getKeycode());
                        } else {
                            gridView.insertAtCursor(textKey.getKeycode());
                        }
                    }
                }
            });

            // Grid height is getKeysPerRow times key size; 4 times 108 px gives 432 px.
            gridView.getLayoutParams().height = config.getKeysPerRow() * keySize;
        }

        // Every show resets the adapter to start position 0, mode 11 and page 0 enabled and then
        // redraws, whether or not the adapter was just created.
        keyAdapter.setStartPosition(0);
        keyAdapter.setKeyboardMode(11);
        keyAdapter.setPageEnabled(0, true);
        keyAdapter.notifyDataSetChanged();

        gridView.invalidate();
        gridView.requestLayout();
        gridView.resetKeys();

        // Pushes the bound document's current text into the grid.
        applyQuery(0);

        // Build Yukta view
        if (keyViews.size() == 0) {
            // Conjunct keys reuse the adapter's text sizes; this block runs only on the first
            // show, because keyViews is filled inside it.
            float textSize = keyAdapter.getTextSize();
            float smallTextSize = keyAdapter.getSmallTextSize();

            scrollView.setFadingEdgeLength(keySize * 2);

            // One square key per conjunct from BanglaTextHelper; each one routes clicks to onClick
            // and reads the grid as its document.
            for (String s : (List<String>) BanglaTextHelper.getInstance().getAllConjuncts()) {
                BengaliKeyView textKey = new BengaliKeyView(context, s);
                textKey.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                textKey.getLayoutParams().height = keySize;
                textKey.getLayoutParams().width = keySize;
                textKey.setClickable(true);
                textKey.setBackgroundResource(YUKTA_KEY_BACKGROUND);
                textKey.setTextSize(textSize);
                textKey.setGravity(Gravity.CENTER);
                textKey.setTextSizeSmall(smallTextSize);

                yuktaLayout.addView(textKey);
                textKey.setClickable(true);
                textKey.setOnClickListener(this);
                textKey.setYuktaKey(true);
                textKey.setDocReader(gridView);

                keyViews.add(textKey);

                // The key whose text equals this literal is kept as selectedKey.
                if ("র্ক".equals(s)) {
                    selectedKey = textKey;
                }
            }

            // A one-space TextView at the same text size ends the row after the last conjunct.
            TextView spacer = new TextView(context);
            spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            spacer.setText(" ");
            yuktaLayout.addView(spacer);
        }

        // Scroll hint or existing text
        if (!TextUtils.isEmpty(boundDoc.getText())) {
            gridView.updateDocument(boundDoc.getText());
        } else {
            // Integer division picks the middle: 41 keys of 108 px gives 20 times 108, which is
            // 2160 px.
            scrollView.scrollTo(keyViews.size() / 2 * keySize, 0);
            ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollX",
                    (keyViews.size() / 2) * -1 * keySize);
            anim.setDuration(800);
            anim.start();
        }
    }

    // ── KeyboardListener implementation ──

    @Override
    public String getInitialText() {
        // Before returning empty text, it advances the listener to the next cell, which may hide
        // the panel.
        dismissIfDone();
        return "";
    }

    @Override
    public void onDocumentChanged(String key, String preview) {
        // Each conjunct key gets the new preview 50 ms later on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (BengaliKeyView tk : keyViews) {
                    tk.updatePreview(preview);
                }
            }
        }, 50);
    }

    @Override
    public boolean acceptsKey(String text) {
        // The text goes to the input listener, and false is always returned to the grid.
        onTextEntered(text);
        return false;
    }

    // ── Panel lifecycle ──

    public void hidePanel() {
        if (!config.getHapticEnabled()) return;

        final Runnable teardown = new Runnable() {
            @Override
            public void run() {
                // Hides the panel as GONE, resets the keys and notifies the listener; with
                // showcase on, this runs after the 500 ms slide-out.
                KeyboardPanel.this.popupView.setVisibility(View.GONE);
                gridView.resetKeys();
                if (inputListener != null) {
                    inputListener.onKeyboardHidden();
                }
            }
        };

        boolean animate = config.getShowShowcase();
        if (animate) {
            YoYo.with(Techniques.SlideOutDown)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override public void call(Animator animator) {
                        teardown.run();
                    }
                })
                .duration(500)
                .playOn(popupView);
        } else {
            teardown.run();
        }
    }

    public int getActionBarHeight() {
        int height = 0;
        TypedValue tv = new TypedValue();
        // Converts the theme's action bar size to pixels; returns 0 when the attribute does not
        // resolve.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            height = TypedValue.complexToDimensionPixelSize(tv.data,
                    context.getResources().getDisplayMetrics());
        }
        return height;
    }

    public int getStatusBarHeight() {
        // Looks up the platform dimen by name; an id of 0 means it was not found, and 0 is
        // returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public void onTextEntered(String text) {
        if (inputListener != null) {
            gridView.resetKeys();
            // A false result hides the panel; a true result in single-key mode refreshes the grid
            // for the next key.
            boolean accepted = inputListener.handleInput(text);
            if (!accepted) {
                hidePanel();
            } else if (maxCount == 1) {
                applyQuery(0);
            }
        }
    }

    // ── Click handling ──

    @Override
    public void onClick(View view) {
        if (view instanceof AnsKeyTextView) {
            // Answer-key taps refresh the grid from the bound document.
            applyQuery(((AnsKeyTextView) view).getId());
        }
        if (view instanceof BengaliKeyView) {
            final BengaliKeyView key = (BengaliKeyView) view;

            // Only conjunct-mode keys insert, after a 300 ms delay, using the same single-key or
            // cursor choice as grid taps.
            if (key.isYuktaMode()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (maxCount == 1) {
                            gridView.handleKey(key.getKeycode());
                        } else {
                            gridView.insertAtCursor(key.getKeycode());
                        }
                    }
                }, 300);
            }
        }
    }

    // ── Dismiss + keyboard state ──

    public void dismissIfDone() {
        if (inputListener != null) {
            gridView.resetKeys();
            // False means no further cell, so the panel hides; otherwise single-key mode refreshes
            // the grid.
            boolean hasMore = inputListener.advanceCell();
            if (!hasMore) {
                hidePanel();
            } else if (maxCount == 1) {
                applyQuery(0);
            }
        }
    }

    public boolean isShowing() {
        // INVISIBLE and GONE both count as not showing.
        return popupView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void reset() {
        // Makes every conjunct key visible with no preview, then refreshes the grid from the
        // current document.
        for (BengaliKeyView tk : keyViews) {
            tk.setVisibility(View.VISIBLE);
            tk.clearPreview();
        }
        applyQuery(0);
    }

    /**
     * Binds the document before showPanel so that setupGrid can read it.
     */
    public void show(DocumentEditor doc) {
        this.boundDoc = doc;
        showPanel();
    }

    public void resetWith(DocumentEditor doc) {
        // Like reset, but switches to a new document first and does not show the panel.
        this.boundDoc = doc;
        for (BengaliKeyView tk : keyViews) {
            tk.setVisibility(View.VISIBLE);
            tk.clearPreview();
        }
        applyQuery(0);
    }

    public void applyQuery(int index) {
        // Does nothing until a document is bound; null or empty document text reaches the grid as
        // an empty string.
        if (boundDoc != null) {
            gridView.setObserver(boundDoc);
            CharSequence text = TextUtils.isEmpty(boundDoc.getText()) ? "" : boundDoc.getText();
            gridView.updateDocument(text);
        }
    }
}
