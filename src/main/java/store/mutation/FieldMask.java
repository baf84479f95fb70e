package store.mutation;

/**
 * The fields a mutation changed; the mutations here change whole documents (a null mask).
 */
public final class FieldMask {
}
