/*
 * Single-method receiver for data of any type handed on by a helper.
 */
package callback;

/**
 * Receives data handed on by a helper the receiver is attached to.
 */
public interface DataReceiver {

    void onDataReceived(Object data);

}
