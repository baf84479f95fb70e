/*
 * Reports the end of a save: success, or failure with its exception.
 */
package callback;

public interface SaveCallback {

    void onSuccess();

    void onFailure(Exception e);

}
