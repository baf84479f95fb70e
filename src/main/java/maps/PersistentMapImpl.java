/*
 * Immutable map adapter over a kotlinx persistent map: reads delegate to it, and changes happen
 * only in a builder whose build() wraps the result in a new instance. The shared empty map is
 * reached through the static Companion field, as with a Kotlin companion object.
 */
package maps;

import java.util.AbstractMap;
import java.util.Set;

import collections.PersistentMap;

import kotlinx.collections.immutable.ExtensionsKt;

/**
 * The PersistentMap of PersistentCollections: read-only, changed through builder(), whose build()
 * returns a new map. kotlinx-collections-immutable holds the entries.
 */
public final class PersistentMapImpl extends AbstractMap implements PersistentMap {
    public static final Companion Companion = new Companion();

    private final kotlinx.collections.immutable.PersistentMap entries;

    private PersistentMapImpl(kotlinx.collections.immutable.PersistentMap entries) {
        this.entries = entries;
    }

    /**
     * AbstractMap derives size, containsKey and the rest from entrySet; get is overridden so it
     * delegates instead of scanning entries. put is not overridden, so AbstractMap makes it throw
     * UnsupportedOperationException.
     */
    @Override public Set entrySet() { return entries.entrySet(); }
    @Override public Object get(Object key) { return entries.get(key); }

    @Override
    public Builder builder() {
        // Each call starts a fresh builder from the current entries, so edits to that builder
        // leave this map unchanged.
        return new MapBuilder(entries.builder());
    }

    public static final class Companion {
        /**
         * Created once with the class, so empty() always returns the same instance.
         */
        private static final PersistentMapImpl EMPTY = new PersistentMapImpl(ExtensionsKt.persistentMapOf());

        private Companion() {}

        public PersistentMap empty() {
            return EMPTY;
        }
    }

    /**
     * Overriding put and remove makes this a mutable map, and AbstractMap's putAll sends each
     * entry through put.
     */
    private static final class MapBuilder extends AbstractMap implements Builder {
        private final kotlinx.collections.immutable.PersistentMap.Builder entries;

        MapBuilder(kotlinx.collections.immutable.PersistentMap.Builder entries) {
            this.entries = entries;
        }

        @Override public Set entrySet() { return entries.entrySet(); }
        @Override public Object get(Object key) { return entries.get(key); }
        @Override public Object put(Object key, Object value) { return entries.put(key, value); }
        @Override public Object remove(Object key) { return entries.remove(key); }
        /**
         * Wraps the builder's current entries as a new persistent map.
         */
        @Override public PersistentMap build() { return new PersistentMapImpl(entries.build()); }
    }
}
