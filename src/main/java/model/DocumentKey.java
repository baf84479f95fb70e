/*
 * Wraps a document path so it can serve as a map key: two keys are equal exactly when their path
 * strings are equal.
 */
package model;

/**
 * The path of a document, such as "users/u1".
 */
public final class DocumentKey {

    private final String path;

    /**
     * path must not be null, since equals and hashCode call methods on it.
     */
    public DocumentKey(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentKey && ((DocumentKey) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }

}
