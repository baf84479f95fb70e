/*
 * Lets a receiver store data under a key with a version, either fetched or generated.
 */
package callback;

/**
 * Given when a value is not there yet; the receiver may store one under a key.
 */
public interface DataException<T> {

    void store(String key, T data, int version);

    void storeGenerated(String key, T data, int version);

}
