/*
 * Replaces a document's whole contents with the stored value plus any field-transform results.
 * Remote application merges the server's transform results into a copy, moves the document to the
 * result's version, and marks it committed. Local application first checks the precondition and
 * returns the previous mask unchanged if it fails. Otherwise it applies local transforms at the
 * write time, keeps the current version, marks local mutations, and returns a null mask.
 */
package store.mutation;

import model.Document;
import model.DocumentKey;
import model.ObjectValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import time.Timestamp;

/**
 * Represents a Set mutation operation.
 */
public final class SetMutation extends Mutation {
  private final ObjectValue value;

  public SetMutation(DocumentKey key, ObjectValue value, Precondition precondition) {
    // Without explicit transforms, the mutation carries an empty list.
    this(key, value, precondition, new ArrayList<>());
  }

  @Override
  public void applyToRemoteDocument(Document maybeDoc, MutationResult mutationResult) {
    verifyKeyMatches(maybeDoc);
    // Works on a clone so that setAll writes into the copy rather than into the mutation's own
    // value.
    ObjectValue newData = value.clone();
    newData.setAll(serverTransformResults(maybeDoc, mutationResult.getTransformResults()));
    maybeDoc.toFoundDocument(mutationResult.getVersion(), newData).markCommittedMutations();
  }

  @Override
  public FieldMask applyToLocalView(Document maybeDoc, FieldMask previousMask, Timestamp localWriteTime) {
    verifyKeyMatches(maybeDoc);
    if (!getPrecondition().isValidFor(maybeDoc)) {
      return previousMask;
    }
    Map transformResults = localTransformResults(localWriteTime, maybeDoc);
    ObjectValue newData = value.clone();
    newData.setAll(transformResults);
    maybeDoc.toFoundDocument(maybeDoc.getVersion(), newData).markLocalMutations();
    // A null mask matches getFieldMask, since a set does not limit its effect to specific fields.
    return null;
  }

  @Override
  public final FieldMask getFieldMask() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o == null || o.getClass() != SetMutation.class) {
      return false;
    }
    SetMutation that = (SetMutation) o;
    boolean typeAndKeyEqual = hasSameKeyAndPrecondition(that);
    return typeAndKeyEqual && value.equals(that.value) && getFieldTransforms().equals(that.getFieldTransforms());
  }

  @Override
  public int hashCode() {
    // Field transforms are left out, but because equals also compares them, equal mutations still
    // hash equally.
    return keyAndPreconditionHashCode() * 31 + value.hashCode();
  }

  public ObjectValue getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "SetMutation{" + keyAndPreconditionToString() + ", value=" + value + "}";
  }

  public SetMutation(DocumentKey key, ObjectValue value, Precondition precondition, List fieldTransforms) {
    super(key, precondition, fieldTransforms);
    this.value = value;
  }
}
