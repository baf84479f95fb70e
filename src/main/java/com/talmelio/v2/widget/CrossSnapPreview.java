/*
 * Extends the base snapshot view with settable cell labels and an optional state badge. Each
 * setter stores its value and invalidates, so the next onDraw paints the base board first and then
 * the badge over it.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import snapview.BaseSnapView;

/**
 * Thumbnail of a crossword's 8x8 layout: lit cells from the view stamp, an optional letter per
 * cell, and, when asked, a corner badge in the colour of the game state.
 */
public class CrossSnapPreview extends BaseSnapView {

    private boolean showState;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrossSnapPreview(Context context) {
        super(context);
    }

    public CrossSnapPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // One entry per cell, in cell order.
    public void setPreviewCells(String[] cells) {
        // Stores the caller's array itself in the inherited labels field, so later changes to that
        // array show on the next draw.
        labels = cells;
        invalidate();
    }

    public void setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showState) {
            // gameState 2000 and 2001 each get their own colour, and every other value gets a
            // third.
            badgePaint.setColor(gameState == 2000 ? 0xFF2E7D32 : gameState == 2001 ? 0xFFEF6C00 : 0xFF616161);
            float r = getWidth() / 12f;
            // The badge radius is a twelfth of the width, with the centre 1.5 radii from the top
            // and right edges. For example, width 120 gives radius 10 at (105, 15).
            canvas.drawCircle(getWidth() - r * 1.5f, r * 1.5f, r, badgePaint);
        }
    }
}
