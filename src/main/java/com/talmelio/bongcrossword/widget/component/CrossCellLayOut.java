/*
 * Renders one crossword grid cell as a frame that holds a background image under a text view, and
 * serves as the text target of an editor interface. Every constructor ends in initLayout, which
 * builds the views and then calls updateBackground. updateBackground picks a drawable from the
 * numeric cell type and redraws the stored text. insertText stores text and reports it to the
 * attached listener under the cell's answer index. Setting the type alone does not redraw the
 * cell, so callers follow it with updateBackground; playTransition animates backgrounds that are
 * TransitionDrawables.
 */
package com.talmelio.bongcrossword.widget.component;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmelio.v2.widget.CrossCellTextView;
import app.crossword.ui.DocumentEditor;
import listener.CellListener;
import app.res.ids.CellDrawables;

public class CrossCellLayOut extends LinearLayout implements DocumentEditor {
    private CrossCellTextView textView;
    /**
     * The XML constructor uses this default, and updateBackground maps it to the plain drawable.
     */
    private int cellType = 1001;
    private boolean cellEditable = false;
    /**
     * The listener receives this position together with the answer index; the owner sets it, and
     * nothing here computes it.
     */
    private int viewIndex;

    private ImageView imageView;
    private boolean starterX = false;
    private boolean starterY = false;

    private boolean findMode = true;

    private int clueX = -1;
    private int clueY = -1;
    /**
     * -1 means the cell belongs to no answer, and insertText then skips notifying the listener.
     */
    private int answerIndex = -1;
    private float cellWidth;

    private CharSequence text;
    /**
     * initLayout replaces this value: a soft-color cell keeps this constant, and any other cell
     * gets the second constant.
     */
    private int textColor = 0xff01579b;
    private CellListener clueListener;
    private PointF rootPoint;

    /**
     * Inflation path: type 1001, no soft color and not editable, so no padding is added.
     */
    public CrossCellLayOut(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, 1001, false, false);
    }

    /**
     * Defaults softColor to true and editable to false.
     */
    public CrossCellLayOut(Context context, int type) {
        this(context, type, true);
    }

    public CrossCellLayOut(Context context, int type, boolean softColor) {
        this(context, type, softColor, false);
    }

    public CrossCellLayOut(Context context, int type, boolean softColor, boolean editable) {
        super(context);
        initLayout(context, type, softColor, editable);
    }

    /**
     * Both the image view and the text view fill one frame, and the image is added first so the
     * text draws on top of it.
     */
    private void initLayout(Context context, int type, boolean softColor, boolean editable) {
        cellEditable = editable;
        cellType = type;
        textView = new CrossCellTextView(context);
        imageView = new ImageView(context);
        // One eighth of the display width, for example 135f on a 1080 px wide screen; it does not
        // depend on this view's own size.
        cellWidth = context.getResources().getDisplayMetrics().widthPixels / 8f;
        textColor = softColor ? 0xff01579b : 0xff212121;
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout textHolderFrame = new FrameLayout(context);
        textHolderFrame.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(childParams);
        imageView.setLayoutParams(childParams);

        /*
        * set the effect for touching the rectangle
        *  */
        TypedValue outValue = new TypedValue();
        // Resolves the theme's borderless selectable background attribute to a resource id, so the
        // frame shows the platform touch feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        textHolderFrame.setBackgroundResource(outValue.resourceId);

        textHolderFrame.addView(imageView);
        textHolderFrame.addView(textView);

        addView(textHolderFrame);
        // Editable cells get 1 px of padding on each side, except type 1007, which
        // updateBackground maps to the separator drawable; non-editable cells get no padding.
        if (editable) {
            if (type != 1007) {
                this.setPadding(1, 1, 1, 1);
            }
        }
        // Runs last so that the image view exists when its background is set; text is still null
        // here, so the text view is cleared.
        updateBackground();
    }

    @Override
    public CharSequence getText() {
        return text;
    }


    @Override
    public int getSelectionStart() {
        // The selection always spans the whole stored text, from 0 to its length.
        return 0;
    }

    @Override
    public int getSelectionEnd() {
        // A cell that has never been given text ends its selection at 0.
        return text == null ? 0 : text.length();
    }

    @Override
    public void insertText(String text) {
        // The view already shows the new text when the listener is told about it.
        setTextNoAnim(text);
        notifyClueUpdate(text);
    }

    @Override
    public void setSelection(int position) {
    }

    private void notifyClueUpdate(String txt) {
        // Needs both a listener and a real answer index; with answerIndex -1 the text changes
        // without any notification.
        if ((clueListener != null) && (answerIndex != -1)) {
            clueListener.setAnswer(answerIndex, txt, viewIndex);
        }
    }

    private void setTextNoAnim(CharSequence t) {
        text = t;
        updateText(t);
    }

    /**
     * Null and empty text both clear the text view; any other text is drawn in the color chosen at
     * construction.
     */
    private void updateText(CharSequence t) {
        if (!TextUtils.isEmpty(t)) {
            textView.setTextWithColor(textColor, t.toString());
        } else {
            textView.setText(null);
        }
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public int getCellType() {
        return cellType;
    }

    public int getClueX() {
        return clueX;
    }

    public int getClueY() {
        return clueY;
    }

    public PointF getRootPoint() {
        // Captures the position on the first call and returns that same object afterwards, so
        // later moves of the view are not reflected.
        if (rootPoint == null) {
            rootPoint = new PointF(getX(), getY());
        }

        return rootPoint;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    /**
     * Only the flag changes; the padding set in initLayout stays as it was.
     */
    public void setCellEditable(boolean cellEditable) {
        this.cellEditable = cellEditable;
    }

    public void setCellSelected(boolean selected) {
        imageView.setSelected(selected);
    }

    /**
     * Does not refresh the drawable; call updateBackground afterwards for the new type to show.
     */
    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public void setClueX(int clueX) {
        this.clueX = clueX;
    }

    public void setClueY(int clueY) {
        this.clueY = clueY;
    }

    public void setFindModeX(boolean findMode) {
        this.findMode = findMode;
    }

    public void setSearching(boolean searching) {
        textView.setSearching(searching);
    }

    public void setStarterX(boolean starterX) {
        this.starterX = starterX;
    }

    public void setStarterY(boolean starterY) {
        this.starterY = starterY;
    }

    public boolean isFindMode() {
        return findMode;
    }

    /* cell types whose background does not play a transition */
    public boolean isLocked() {
        // These are the types that updateBackground maps to the locked and final drawables.
        return cellType == 1003
                || cellType == 1004
                || cellType == 2003
                || cellType == 2004;
    }

    public void enableProtection() {
        textView.setProtectionOn(true);
    }

    public boolean hasAnswerText() {
        // Returns the text view's protection flag, which enableProtection turns on; nothing in
        // this class turns it off.
        return textView.isProtectionOn();
    }

    public void setClueUpdateListener(CellListener listener) {
        this.clueListener = listener;
    }

    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public void updateBackground() {
        // Types that share a drawable are grouped. An unknown type keeps whatever background was
        // set before, and the text is redrawn in every case.
        switch (cellType) {
            case 1001:
            case 1006:
            case 2001:
            case 2007:
                imageView.setBackgroundResource(CellDrawables.cell_plain);
                break;
            case 1002:
            case 2002:
                imageView.setBackgroundResource(CellDrawables.cell_active);
                break;
            case 1003:
            case 2003:
                imageView.setBackgroundResource(CellDrawables.cell_locked);
                break;
            case 1004:
            case 2004:
                imageView.setBackgroundResource(CellDrawables.cell_final);
                break;
            case 1007:
                imageView.setBackgroundResource(CellDrawables.cell_separator);
                break;
            case 2005:
                imageView.setBackgroundResource(CellDrawables.cell_vertical);
                break;
            case 2006:
                imageView.setBackgroundResource(CellDrawables.cell_horizontal);
                break;
            default:
                break;
        }

        updateText(text);
    }

    public void playTransition() {
        // Locked types skip both the animation and the text redraw.
        if (!isLocked()) {
            try {
                // The cast throws if the background is not a TransitionDrawable, and the catch
                // then skips the switch; the text is still redrawn after it.
                TransitionDrawable drawable = (TransitionDrawable) imageView.getBackground();
                // Each animation lasts 300 ms. 1001 and 2001 run in reverse, 1002, 1006, 2007 and
                // 2002 run forward, and other types such as 1007, 2005 and 2006 are left
                // unchanged.
                switch (cellType) {
                    case 1001:
                        drawable.reverseTransition(300);
                        break;
                    case 1002:
                    case 1006:
                    case 2007:
                        drawable.startTransition(300);
                        break;
                    case 2001:
                        drawable.reverseTransition(300);
                        break;
                    case 2002:
                        drawable.startTransition(300);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }

            updateText(text);
        }
    }
}
