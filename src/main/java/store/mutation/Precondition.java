/*
 * Decides whether a mutation may apply to a document, using a Boolean that is null for NONE and
 * otherwise gives the required existence.
 */
package store.mutation;

import java.util.Objects;

import model.Document;

/**
 * What a document must be for a mutation to apply: NONE, or that it exists or does not.
 */
public final class Precondition {

    public static final Precondition NONE = new Precondition(null);

    private final Boolean exists;

    private Precondition(Boolean exists) {
        this.exists = exists;
    }

    /**
     * The value here is never null, so NONE is the only instance that accepts every document.
     */
    public static Precondition exists(boolean exists) {
        return new Precondition(exists);
    }

    public boolean isValidFor(Document doc) {
        // exists(false) passes only documents that are not found, and NONE passes all of them.
        return exists == null || exists == doc.isFoundDocument();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Precondition && Objects.equals(((Precondition) o).exists, exists);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(exists);
    }

    @Override
    public String toString() {
        return exists == null ? "Precondition{NONE}" : "Precondition{exists=" + exists + "}";
    }

}
