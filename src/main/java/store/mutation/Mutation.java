/*
 * Base of document writes: subclasses apply a write either to a server-confirmed document, using
 * the server's results, or to a local view, using a local write time. Both paths map the field
 * transforms to values in list order. Helpers let subclasses compare, hash and print key and
 * precondition, and check that a document has the mutation's key before applying.
 */
package store.mutation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Document;
import model.DocumentKey;
import time.Timestamp;
import util.Assert;
import value.Value;

/**
 * A write to one document under a precondition. Its field transforms name the fields that take
 * a server timestamp: the server's results fill them when the write is committed, and a local
 * view holds a placeholder until then.
 */
public abstract class Mutation {

    private final DocumentKey key;
    private final Precondition precondition;
    private final List fieldTransforms;

    Mutation(DocumentKey key, Precondition precondition) {
        // Starts with an empty, mutable list of field transforms.
        this(key, precondition, new ArrayList<>());
    }

    Mutation(DocumentKey key, Precondition precondition, List fieldTransforms) {
        this.key = key;
        this.precondition = precondition;
        this.fieldTransforms = fieldTransforms;
    }

    public abstract void applyToRemoteDocument(Document doc, MutationResult result);

    /** Returns the fields changed, or null for the whole document. */
    public abstract FieldMask applyToLocalView(Document doc, FieldMask previousMask, Timestamp localWriteTime);

    public abstract FieldMask getFieldMask();

    public Precondition getPrecondition() {
        return precondition;
    }

    public List getFieldTransforms() {
        return fieldTransforms;
    }

    boolean hasSameKeyAndPrecondition(Mutation other) {
        // Key and precondition must not be null, because equals is called on both.
        return key.equals(other.key) && precondition.equals(other.precondition);
    }

    int keyAndPreconditionHashCode() {
        // For example, a key hash of 10 and a precondition hash of 3 give 10*31+3 = 313.
        return key.hashCode() * 31 + precondition.hashCode();
    }

    String keyAndPreconditionToString() {
        return "key=" + key + ", precondition=" + precondition;
    }

    void verifyKeyMatches(Document doc) {
        if (!doc.getKey().equals(key)) {
            // Assert.fail only builds the error; the throw here is what stops the apply.
            throw Assert.fail("Can only apply a mutation to a document with the same key");
        }
    }

    Map serverTransformResults(Document doc, List transformResults) {
        Map<Object, Object> results = new HashMap<>();
        for (int i = 0; i < fieldTransforms.size(); i++) {
            // Pairs by index, so transform i takes result i and the server list must be at least
            // as long as fieldTransforms; ["updatedAt"] with [t] gives {updatedAt=t}.
            results.put(fieldTransforms.get(i), transformResults.get(i));
        }
        return results;
    }

    Map localTransformResults(Timestamp localWriteTime, Document doc) {
        Map<Object, Value> results = new HashMap<>();
        for (Object field : fieldTransforms) {
            // A missing document has no earlier value, so null is passed; fields must be Strings
            // or the cast fails.
            Value previous = doc.isFoundDocument() ? doc.getData().get((String) field) : null;
            results.put(field, NoOpMutationVisitor.getInstance().apply(previous, localWriteTime));
        }
        return results;
    }

}
