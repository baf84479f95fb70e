/*
 * Generic callback for success or a miss; the miss carries the handle for storing a value.
 */
package callback;

/**
 * Receives a stored object, or the miss when there is none.
 */
public interface ObjectListener<T> {

    void onSuccess(T result);

    void onError(DataException miss);

}
