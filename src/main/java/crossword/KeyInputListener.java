/*
 * The keyboard drives the board through these calls, and the boolean results tell it whether to
 * stay open.
 */
package crossword;

import android.view.MotionEvent;

/**
 * The floating Bengali keyboard reports to the screen that owns the board.
 */
public interface KeyInputListener {

    /** The cell under a touch, or a negative number for none. */
    int findKeyAt(MotionEvent event);

    /** Text typed; false hides the keyboard. */
    boolean handleInput(String text);

    /** Back; false hides the keyboard. */
    boolean canUndo();

    /** Next cell; false hides the keyboard. */
    boolean advanceCell();

    void onKeyboardHidden();

    void selectKey(int index);

}
