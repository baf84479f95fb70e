/*
 * Versioned counterpart of LoadCallback; one method receives both outcomes.
 */
package callback;

/**
 * The result of a versioned load: the object read, or null with the error; returns the version
 * the receiver now holds.
 */
public interface LoadCallback2 {

    int handleResult(Object result, Exception e);

}
