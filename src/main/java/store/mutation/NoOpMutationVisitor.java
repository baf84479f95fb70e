/*
 * Shared single visitor: apply wraps the previous value with the local write time through
 * TimestampValues, merge always keeps the new value, and clear returns null.
 */
package store.mutation;

import model.TimestampValues;

import value.Value;

import time.Timestamp;

public class NoOpMutationVisitor implements MutationVisitor {
  private static final NoOpMutationVisitor instance = new NoOpMutationVisitor();

  public static NoOpMutationVisitor getInstance() {
    return instance;
  }

  /**
   * The private constructor means getInstance is the only way to obtain this visitor.
   */
  private NoOpMutationVisitor() {}

  @Override
  public Value apply(Value previousValue, Timestamp localWriteTime) {
    return TimestampValues.valueOf(localWriteTime, previousValue);
  }

  @Override
  public Value merge(Value previousValue, Value newValue) {
    return newValue;
  }

  @Override
  public Value clear(Value previousValue) {
    return null;
  }
}
