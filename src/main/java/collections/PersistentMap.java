/*
 * Declares a Map whose builder() hands out a mutable map that build() turns into a PersistentMap.
 */
package collections;

import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableMap;

public interface PersistentMap extends Map, KMappedMarker {
    Builder builder();
    public interface Builder extends Map, KMutableMap {
        PersistentMap build();
    }
}
