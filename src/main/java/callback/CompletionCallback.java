/*
 * Reports the end of an operation: success, or failure with its exception.
 */
package callback;

public interface CompletionCallback {

    void onSuccess();

    void onError(Exception e);

}
