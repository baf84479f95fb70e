/*
 * Marks a TextInputLayout with an error while its text fails BanglaTextHelper's
 * Bengali-with-punctuation check. The before- and on-change callbacks both clear the error, skip
 * empty text and set errorMsg only on rejection, so the on-change result on the new text is what
 * remains shown.
 */
package app.crossword.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import bangla.text.BanglaTextHelper;

public class ValidationWatcher implements TextWatcher {

    private TextInputLayout textLayout;
    private String errorMsg;

    public ValidationWatcher(TextInputLayout layout, String error) {
        this.textLayout = layout;
        this.errorMsg = error;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        textLayout.setErrorEnabled(false);
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // This checks the text as it was before the edit, so the later onTextChanged check on the
        // new text decides what is finally displayed.
        if (!BanglaTextHelper.getInstance().isBengaliTextWithPunctuation(s)) {
            textLayout.setErrorEnabled(true);
            textLayout.setError(errorMsg);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textLayout.setErrorEnabled(false);
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (!BanglaTextHelper.getInstance().isBengaliTextWithPunctuation(s)) {
            textLayout.setErrorEnabled(true);
            textLayout.setError(errorMsg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
