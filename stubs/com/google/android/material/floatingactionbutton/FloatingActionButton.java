package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** Stand-in for Material's FloatingActionButton: an image button on a raised round accent disc. */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        // A fixed color; the library takes it from the theme's secondary color.
        disc.setColor(0xFF009688);
        setBackground(disc);
        float dp = context.getResources().getDisplayMetrics().density;
        setElevation(6 * dp);
        int pad = (int) (16 * dp);
        setPadding(pad, pad, pad, pad);
    }
}
