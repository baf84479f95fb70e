/*
 * Extends ValidationWatcher for a text field and forwards each finished edit to a
 * ValidationCallback.
 */
package validation;

import android.text.Editable;

import com.google.android.material.textfield.TextInputLayout;

import app.crossword.ui.ValidationWatcher;

/**
 * ValidationWatcher's Bengali check on the field, and every change handed to the callback.
 */
public class ValidatingWatcher extends ValidationWatcher {
    private final ValidationCallback callback;

    public ValidatingWatcher(TextInputLayout layout, String error, ValidationCallback callback) {
        super(layout, error);
        this.callback = callback;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This override replaces the superclass's afterTextChanged, so only the callback runs
        // here.
        callback.onValidate(s);
    }
}
