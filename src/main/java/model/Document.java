/*
 * Mutable document whose methods change it in place and return this, so calls can be chained.
 * toFoundDocument sets the version and data and clears both mutation flags. Each mark method sets
 * one flag and clears the other, so at most one flag is ever true.
 */
package model;

import time.Timestamp;

/**
 * A document as a client holds it: missing until found, then with a version, its data and
 * whether mutations are pending locally or committed.
 */
public final class Document {

    private final DocumentKey key;
    private Timestamp version;
    private ObjectValue data;
    private boolean localMutations;
    private boolean committedMutations;

    public Document(DocumentKey key) {
        this.key = key;
    }

    public DocumentKey getKey() {
        return key;
    }

    public Timestamp getVersion() {
        return version;
    }

    public ObjectValue getData() {
        return data;
    }

    /**
     * Depends only on data, so toFoundDocument with null data leaves the document reported as not
     * found.
     */
    public boolean isFoundDocument() {
        return data != null;
    }

    public Document toFoundDocument(Timestamp version, ObjectValue data) {
        this.version = version;
        this.data = data;
        localMutations = committedMutations = false;
        return this;
    }

    public Document markLocalMutations() {
        localMutations = true;
        committedMutations = false;
        return this;
    }

    public Document markCommittedMutations() {
        committedMutations = true;
        localMutations = false;
        return this;
    }

}
