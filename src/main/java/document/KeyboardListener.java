/*
 * Lets the key grid read its starting text and report each edit back to its owner.
 */
package document;

/**
 * Edit events of the Bengali key grid.
 */
public interface KeyboardListener {

    /** The text the grid starts editing from. */
    String getInitialText();

    void onDocumentChanged(String document, String ending);

    /** Text committed; false drops it. */
    boolean acceptsKey(String text);

    void reset();

}
