package collections;

import java.util.Set;

import kotlin.jvm.internal.markers.KMutableSet;

/**
 * Changes go through a mutable Builder whose build() returns a PersistentSet.
 */
public interface PersistentSet extends ImmutableSet {
    Builder builder();
    public interface Builder extends Set, KMutableSet {
        PersistentSet build();
    }
}
