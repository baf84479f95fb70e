/*
 * Only onResult must be implemented. The defaults report a hit as (data, null) and a miss as
 * (null, null), so an implementer that overrides neither default cannot tell a miss from a null
 * result.
 */
package callback;

/**
 * The result of a load: the object read, or null with the error. A cache lookup reports a hit
 * through onLoaded and a miss through onMissing, which by default pass on to onResult.
 */
public interface LoadCallback {

    void onResult(Object result, Exception e);

    default void onLoaded(String data) {
        onResult(data, null);
    }

    /** The handle lets the receiver store what it fetches instead. */
    default void onMissing(DataException<String> miss) {
        onResult(null, null);
    }

}
