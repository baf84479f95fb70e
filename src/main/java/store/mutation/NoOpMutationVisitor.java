package store.mutation;

import model.TimestampValues;

import value.Value;

import time.Timestamp;

/**
 * Stateless, so one shared instance serves every caller. Merge keeps the new value, and clear
 * never supplies a base value.
 */
public class NoOpMutationVisitor implements MutationVisitor {
  private static final NoOpMutationVisitor instance = new NoOpMutationVisitor();

  public static NoOpMutationVisitor getInstance() {
    return instance;
  }

  private NoOpMutationVisitor() {}

  @Override
  public Value apply(Value document, Timestamp mutation) {
    return TimestampValues.valueOf(mutation, document);
  }

  @Override
  public Value merge(Value document, Value newDocument) {
    return newDocument;
  }

  @Override
  public Value clear(Value document) {
    return null;
  }
}
