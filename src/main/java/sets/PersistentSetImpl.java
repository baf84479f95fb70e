/*
 * Adapts a kotlinx immutable set to the java.util Set view of PersistentSet: size, contains and
 * iteration go to the wrapped set, and AbstractSet derives equals, hashCode and toString from
 * them.
 */
package sets;

import java.util.AbstractSet;
import java.util.Iterator;

import collections.PersistentSet;

import kotlinx.collections.immutable.ExtensionsKt;

/**
 * The PersistentSet of PersistentCollections: read-only; kotlinx-collections-immutable holds the
 * elements.
 */
public final class PersistentSetImpl extends AbstractSet implements PersistentSet {
    public static final Companion Companion = new Companion();

    private final kotlinx.collections.immutable.PersistentSet elements;

    /**
     * The constructor is private, so instances come only from Companion, and the one built there
     * is empty.
     */
    private PersistentSetImpl(kotlinx.collections.immutable.PersistentSet elements) {
        this.elements = elements;
    }

    /**
     * add is inherited from AbstractCollection and throws UnsupportedOperationException.
     */
    @Override public Iterator iterator() { return elements.iterator(); }
    @Override public int size() { return elements.size(); }
    @Override public boolean contains(Object element) { return elements.contains(element); }

    public static final class Companion {
        /**
         * One shared empty set, built when Companion is first loaded and returned by every call to
         * empty.
         */
        private static final PersistentSetImpl EMPTY = new PersistentSetImpl(ExtensionsKt.persistentSetOf());

        private Companion() {}

        public PersistentSet empty() {
            return EMPTY;
        }
    }
}
