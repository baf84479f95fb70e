package collections;

/**
 * The set type of PersistentCollections.emptySet().
 */
public interface PersistentSet extends ImmutableSet {
}
