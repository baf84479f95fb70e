/*
 * Lays out the field, an error line and a counter in one column; unlike Material's
 * TextInputLayout, which throws IllegalArgumentException when a second EditText is added, this
 * stub makes only the first EditText its field and keeps any later one as a plain child.
 */
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Material's TextInputLayout: a column holding the EditText, an error line under it
 * while the error is enabled and set, and a "count/max" counter when the counter is enabled.
 */
public class TextInputLayout extends LinearLayout {
    private final TextView errorView, counterView;
    private EditText editText;
    private boolean errorEnabled;
    private int counterMax = -1;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        errorView = new TextView(context);
        errorView.setTextColor(0xFFB00020);
        errorView.setVisibility(GONE);
        counterView = new TextView(context);
        counterView.setVisibility(GONE);
        super.addView(errorView, -1, new LayoutParams(-1, -2));
        super.addView(counterView, -1, new LayoutParams(-1, -2));
    }

    /** Children go above the error line; the first EditText is the field that the layout serves. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index < 0 ? getChildCount() - 2 : Math.min(index, getChildCount() - 2), params);
        if (editText == null && child instanceof EditText) {
            editText = (EditText) child;
            editText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    updateCounter();
                }
            });
            updateCounter();
        }
    }

    /** As the real one, enables or disables the children too. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setEnabled(enabled);
    }

    public void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        if (!enabled) errorView.setText(null);
        errorView.setVisibility(enabled && errorView.getText().length() > 0 ? VISIBLE : GONE);
    }

    /** A non-empty error enables the error line, as in the real one; null clears it. */
    public void setError(CharSequence error) {
        if (error != null && error.length() > 0 && !errorEnabled) setErrorEnabled(true);
        errorView.setText(error);
        errorView.setVisibility(errorEnabled && error != null && error.length() > 0 ? VISIBLE : GONE);
    }

    public CharSequence getError() {
        return errorEnabled && errorView.getText().length() > 0 ? errorView.getText() : null;
    }

    public void setCounterEnabled(boolean enabled) {
        counterView.setVisibility(enabled ? VISIBLE : GONE);
        updateCounter();
    }

    public void setCounterMaxLength(int max) {
        counterMax = max;
        updateCounter();
    }

    public void setTypeface(Typeface typeface) {
        errorView.setTypeface(typeface);
        counterView.setTypeface(typeface);
    }

    private void updateCounter() {
        int length = editText == null ? 0 : editText.length();
        counterView.setText(counterMax > 0 ? length + " / " + counterMax : String.valueOf(length));
    }
}
