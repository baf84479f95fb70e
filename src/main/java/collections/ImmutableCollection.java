/*
 * Marker type combining Collection with Kotlin's read-only mapped-collection marker.
 */
package collections;

import java.util.Collection;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface ImmutableCollection extends Collection, KMappedMarker {
}
