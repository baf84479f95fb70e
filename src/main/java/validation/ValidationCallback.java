/*
 * Receives the field's text after each edit.
 */
package validation;

public interface ValidationCallback {

    void onValidate(CharSequence text);

}
