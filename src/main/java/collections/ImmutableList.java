/*
 * Read-only list type with SubList, an uncopied view of a source range that maps each index by
 * adding start.
 */
package collections;

import java.util.List;

import internal.ListIndexChecks;

import kotlin.collections.AbstractList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

public interface ImmutableList extends List, ImmutableCollection, KMappedMarker {

    /**
     * Views source positions start to end (exclusive); start 2, end 5 gives size 3.
     */
    public final class SubList extends AbstractList implements ImmutableList{
        private final ImmutableList source;
        private final int start;
        private final int end;
        private int size;

        public SubList(ImmutableList source, int start, int end) {
            Intrinsics.checkNotNullParameter(source, "source");
            this.source = source;
            this.start = start;
            this.end = end;
            ListIndexChecks.checkRange(start, end, source.size());
            this.size = end - start;
        }

        public int getSize() {
            return this.size;
        }

        public ImmutableList subList(int fromIndex, int toIndex) {
            ListIndexChecks.checkRange(fromIndex, toIndex, this.size);
            // Shifts offsets by start and points at the original source, so views never nest:
            // start 2, subList(1, 3) reads source 3 to 5.
            return new ImmutableList.SubList(this.source, this.start + fromIndex, this.start + toIndex);
        }

        public Object get(int index) {
            ListIndexChecks.checkElementIndex(index, this.size);
            // Checked against the view size, so source positions at or past end stay unreachable.
            return this.source.get(this.start + index);
        }
    }
}
