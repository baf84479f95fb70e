/*
 * Holds the server's reply to a write; Mutation.serverTransformResults pairs its transform results
 * with the field transforms by index.
 */
package store.mutation;

import java.util.List;

import time.Timestamp;

/**
 * The server's answer to a write: the document's new version and the value of each field
 * transform, in order.
 */
public final class MutationResult {

    private final Timestamp version;
    private final List transformResults;

    public MutationResult(Timestamp version, List transformResults) {
        this.version = version;
        // The list is kept as given, not copied.
        this.transformResults = transformResults;
    }

    public Timestamp getVersion() {
        return version;
    }

    public List getTransformResults() {
        return transformResults;
    }

}
