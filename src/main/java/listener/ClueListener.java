package listener;

/**
 * The board tells its screen which clue to show.
 */
public interface ClueListener {

    void onClueSelected(String hint, boolean cellEmpty, boolean across);

    void onHintChanged(String hint);

}
