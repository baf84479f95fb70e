/*
 * Callbacks from message list rows: delete with the id and position, open with the state and game
 * id.
 */
package callbacks;

/**
 * Row actions of the message list.
 */
public interface MessageListener {

    void onMessageDeleted(String id, int position);

    void onMessageOpened(int messageState, String gameId);

}
