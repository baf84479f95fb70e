/*
 * Checks a sub-list view over a persistent list: reads and nested sub-lists shift indices by the
 * start offset, and reads or bounds out of range throw.
 */
package collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/** A sub-list view of a persistent list. */
public class PersistentCollectionsTest {

    private final PersistentList abc = PersistentCollections.emptyList().appendAll(Arrays.asList("a", "b", "c"));

    @Test
    public void subListViewsTheSourceWithShiftedIndices() {
        PersistentList source = abc.appendAll(Arrays.asList("d", "e", "f"));
        // The source holds a to f, so the view from 1 to 5 is b, c, d, e. Its sub-list from 1 to 3
        // maps to source indices 2 to 4, giving c and d.
        ImmutableList view = new ImmutableList.SubList(source, 1, 5);
        assertEquals(Arrays.asList("b", "c", "d", "e"), view);
        assertEquals(Arrays.asList("c", "d"), view.subList(1, 3));
        try {
            view.get(4);
            fail("index past the view");
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            new ImmutableList.SubList(source, 3, 2);
            fail("from after to");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new ImmutableList.SubList(source, 0, 7);
            fail("end past the source");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
