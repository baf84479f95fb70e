/*
 * Abstracts an editable text surface: read its text and selection bounds, insert a string, and
 * move the cursor.
 */
package app.crossword.ui;

public interface DocumentEditor {

    public int getSelectionEnd();

    public int getSelectionStart();

    public CharSequence getText();

    public void insertText(String str);

    public void setSelection(int position);
}
