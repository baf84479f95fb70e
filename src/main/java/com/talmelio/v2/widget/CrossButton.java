/*
 * Button that, when inflated from XML, uses the regular typeface supplied by the shared
 * FontProvider instance.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.brabelia.FontProvider;

public class CrossButton extends AppCompatButton {

    public CrossButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        Typeface typeface = FontProvider.getInstance().getRegularTypeface(context);
        setTypeface(typeface);
    }
}
