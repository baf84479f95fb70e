/*
 * Shows an error on a TextInputLayout while the user types text that BanglaTextHelper rejects as a
 * Bengali word with spaces, passing strict to that check (true by default). Both change callbacks
 * clear the error first and set it again only for non-empty rejected text, so an emptied field
 * shows no error.
 */
package app.crossword.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import bangla.text.BanglaTextHelper;

public class ConfigurableValidationWatcher implements TextWatcher {

    private TextInputLayout layout;
    private String errorMsg;
    private boolean strict;

    public ConfigurableValidationWatcher(TextInputLayout layout, String errorText) {
        this(layout, errorText, true);
    }

    public ConfigurableValidationWatcher(TextInputLayout layout, String errorText, boolean strict) {
        this.layout = layout;
        this.errorMsg = errorText;
        this.strict = strict;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        layout.setErrorEnabled(false);
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // Here s is the text before the edit; onTextChanged repeats the check on the new text and
        // its outcome replaces this one.
        if (!BanglaTextHelper.getInstance().isBengaliWordWithSpace(s, strict)) {
            layout.setErrorEnabled(true);
            layout.setError(errorMsg);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        layout.setErrorEnabled(false);
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (!BanglaTextHelper.getInstance().isBengaliWordWithSpace(s, strict)) {
            layout.setErrorEnabled(true);
            layout.setError(errorMsg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
