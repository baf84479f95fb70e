/*
 * Declares an ImmutableList whose editing operations each return a PersistentList instead of void
 * or boolean, plus Builder, a mutable List whose build() yields a PersistentList.
 */
package collections;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.markers.KMutableList;

public interface PersistentList extends ImmutableList, ImmutableCollection{

    PersistentList insert(int index, Object element);

    PersistentList append(Object element);

    PersistentList appendAll(Collection elements);

    Builder builder();

    PersistentList without(Object element);

    PersistentList withoutAll(Collection elements);

    PersistentList replace(int index, Object element);

    PersistentList removeAt(int index);

    PersistentList removeAll(Function1 predicate);

    public interface Builder extends List, Collection, KMutableList {
        PersistentList build();
    }
}
