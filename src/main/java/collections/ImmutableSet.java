/*
 * Combines Set with ImmutableCollection as a read-only Kotlin-mapped set type.
 */
package collections;

import java.util.Set;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface ImmutableSet extends Set, ImmutableCollection, KMappedMarker {
}
