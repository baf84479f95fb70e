/*
 * Carries only a key and a precondition, and both apply methods throw the error from Assert.fail.
 * A verify must therefore never reach document application. Equality and hashing depend on the key
 * and precondition alone, and getFieldMask returns null.
 */
package store.mutation;

import model.Document;
import model.DocumentKey;

import time.Timestamp;

import util.Assert;

/**
 * Represents a Verify mutation operation.
 *
 * <p>A Verify mutation may only be used within transactions; applying it directly fails.
 */
public final class VerifyMutation extends Mutation {
  public VerifyMutation(DocumentKey key, Precondition precondition) {
    super(key, precondition);
  }

  @Override
  public void applyToRemoteDocument(Document maybeDoc, MutationResult mutationResult) {
    throw Assert.fail("VerifyMutation should only be used in Transactions.");
  }

  @Override
  public FieldMask applyToLocalView(Document maybeDoc, FieldMask previousMask, Timestamp localWriteTime) {
    throw Assert.fail("VerifyMutation should only be used in Transactions.");
  }

  @Override
  public final FieldMask getFieldMask() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Comparing exact classes means a subclass instance is never equal to a VerifyMutation.
    if (o == null || o.getClass() != VerifyMutation.class) return false;

    VerifyMutation that = (VerifyMutation) o;
    return hasSameKeyAndPrecondition(that);
  }

  @Override
  public int hashCode() {
    return keyAndPreconditionHashCode();
  }

  @Override
  public String toString() {
    return "VerifyMutation{" + keyAndPreconditionToString() + "}";
  }
}
