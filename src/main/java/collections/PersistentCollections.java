/*
 * Static entry points that return empty persistent map, list and set instances from each
 * implementation's own factory.
 */
package collections;

import lists.PersistentLists;
import maps.PersistentMapImpl;
import sets.PersistentSetImpl;

public abstract class PersistentCollections {

    public static final PersistentMap emptyMap() {
        return PersistentMapImpl.Companion.empty();
    }

    public static final PersistentList emptyList() {
        return PersistentLists.empty();
    }

    public static final PersistentSet emptySet() {
        return PersistentSetImpl.Companion.empty();
    }
}
