package sets;

import java.util.AbstractSet;
import java.util.Iterator;

import collections.PersistentSet;

import kotlinx.collections.immutable.ExtensionsKt;

/**
 * The PersistentSet of PersistentCollections: read-only, changed through builder(), whose build()
 * returns a new set. kotlinx-collections-immutable holds the elements.
 */
public final class PersistentSetImpl extends AbstractSet implements PersistentSet {
    public static final Companion Companion = new Companion();

    private final kotlinx.collections.immutable.PersistentSet elements;

    private PersistentSetImpl(kotlinx.collections.immutable.PersistentSet elements) {
        this.elements = elements;
    }

    @Override public Iterator iterator() { return elements.iterator(); }
    @Override public int size() { return elements.size(); }
    @Override public boolean contains(Object element) { return elements.contains(element); }

    @Override
    public Builder builder() {
        return new SetBuilder(elements.builder());
    }

    public static final class Companion {
        private static final PersistentSetImpl EMPTY = new PersistentSetImpl(ExtensionsKt.persistentSetOf());

        private Companion() {}

        public PersistentSet empty() {
            return EMPTY;
        }
    }

    private static final class SetBuilder extends AbstractSet implements Builder {
        private final kotlinx.collections.immutable.PersistentSet.Builder elements;

        SetBuilder(kotlinx.collections.immutable.PersistentSet.Builder elements) {
            this.elements = elements;
        }

        @Override public Iterator iterator() { return elements.iterator(); }
        @Override public int size() { return elements.size(); }
        @Override public boolean contains(Object element) { return elements.contains(element); }
        @Override public boolean add(Object element) { return elements.add(element); }
        @Override public boolean remove(Object element) { return elements.remove(element); }
        @Override public PersistentSet build() { return new PersistentSetImpl(elements.build()); }
    }
}
