/*
 * Text view that, when inflated from XML, replaces its typeface with the bold face supplied by the
 * shared FontProvider instance.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.brabelia.FontProvider;

public class CrossBoldTextView extends AppCompatTextView {
    public CrossBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }


    private void applyTypeface(Context context) {
        Typeface typeface = FontProvider.getInstance().getBoldTypeface(context);
        setTypeface(typeface);
    }
}
