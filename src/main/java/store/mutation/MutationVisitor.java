package store.mutation;

import value.Value;

import time.Timestamp;

/**
 * Callbacks that derive a result from a previous value. Only clear is expected to return null.
 */
public interface MutationVisitor {
  /** Computes a value from the previous value and a timestamp. */
  Value apply(Value previousValue, Timestamp localWriteTime);

  /** Chooses the resulting value from the previous value and a new one. */
  Value merge(Value previousValue, Value newValue);

  /** Returns a base value for the previous value, or null. */
  Value clear(Value previousValue);
}
