package listener;

/**
 * Text typed into a board cell, reported to the board.
 */
public interface CellListener {

    void setAnswer(int answerIndex, String text, int viewIndex);

}
