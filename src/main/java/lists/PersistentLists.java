/*
 * Immutable list adapter in which each instance wraps one kotlinx persistent list and reads
 * delegate to it. Every change method wraps the list that the change yields in a new instance and
 * leaves the receiver as it was. Batch edits go through builder(), a mutable list over a kotlinx
 * builder whose build() wraps its result the same way. The java.util.List mutators add, set and
 * remove by index are not overridden, so AbstractList makes them throw
 * UnsupportedOperationException.
 */
package lists;

import java.util.AbstractList;
import java.util.Collection;

import collections.PersistentList;

import kotlin.jvm.functions.Function1;
import kotlinx.collections.immutable.ExtensionsKt;

/**
 * The PersistentList of PersistentCollections: each change returns a new list and leaves this one
 * as it was. kotlinx-collections-immutable holds the elements.
 */
public final class PersistentLists extends AbstractList implements PersistentList {
    /**
     * One shared empty list; empty() always returns this instance.
     */
    private static final PersistentLists EMPTY = new PersistentLists(ExtensionsKt.persistentListOf());

    private final kotlinx.collections.immutable.PersistentList items;

    private PersistentLists(kotlinx.collections.immutable.PersistentList items) {
        this.items = items;
    }

    public static PersistentList empty() {
        return EMPTY;
    }

    /**
     * AbstractList builds iteration, contains, equals and hashCode on these two methods, so an
     * instance equals any java.util.List with the same elements in the same order.
     */
    @Override public Object get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }

    /**
     * For example, empty().append("a").append("b") gives [a, b], while empty() still has size 0.
     */
    @Override public PersistentList insert(int index, Object element) { return new PersistentLists(items.addingAt(index, element)); }
    @Override public PersistentList append(Object element) { return new PersistentLists(items.adding(element)); }
    @Override public PersistentList appendAll(Collection elements) { return new PersistentLists(items.addingAll(elements)); }
    @Override public PersistentList without(Object element) { return new PersistentLists(items.removing(element)); }
    @Override public PersistentList withoutAll(Collection elements) { return new PersistentLists(items.removingAll(elements)); }
    @Override public PersistentList replace(int index, Object element) { return new PersistentLists(items.replacingAt(index, element)); }
    @Override public PersistentList removeAt(int index) { return new PersistentLists(items.removingAt(index)); }
    /**
     * Takes a Kotlin predicate. The inherited removeAll(Collection) differs: it removes through
     * the iterator and throws UnsupportedOperationException once it finds a match.
     */
    @Override public PersistentList removeAll(Function1 predicate) { return new PersistentLists(items.removingAll(predicate)); }

    @Override
    public Builder builder() {
        // Each call starts a fresh builder from the current items, and edits to that builder do
        // not reach this list.
        return new ListBuilder(items.builder());
    }

    /**
     * Overriding set, add and remove by index makes this a fully mutable list, since AbstractList
     * sends add(Object) to add(size(), element).
     */
    private static final class ListBuilder extends AbstractList implements Builder {
        private final kotlinx.collections.immutable.PersistentList.Builder items;

        ListBuilder(kotlinx.collections.immutable.PersistentList.Builder items) {
            this.items = items;
        }

        @Override public Object get(int index) { return items.get(index); }
        @Override public int size() { return items.size(); }
        @Override public Object set(int index, Object element) { return items.set(index, element); }
        @Override public void add(int index, Object element) { items.add(index, element); }
        @Override public Object remove(int index) { return items.remove(index); }
        /**
         * Wraps the builder's current contents as a new persistent list.
         */
        @Override public PersistentList build() { return new PersistentLists(items.build()); }
    }
}
