/*
 * Card that, while its progress flag is set, swallows every touch and paints a translucent black
 * layer over its drawn children. setProgress stores the flag and calls invalidate, so the scrim
 * appears or disappears on the next frame.
 */
package com.talmelio.v3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

/**
 * Card that dims its content with a scrim and blocks touches while progress is set.
 */
public final class ProgressCardView extends CardView {
    private final int scrimColor;
    private boolean progress;

    public ProgressCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 50 out of 255 is roughly 20% black.
        scrimColor = Color.argb(50, 0, 0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getProgress()) {
            // Progress is in action. Inhibit touches
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean getProgress() {
        return progress;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the scrim lands on top of them.
        super.dispatchDraw(canvas);
        if (getProgress()) {
            canvas.drawColor(scrimColor);
        }
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
        invalidate();
    }
}
