package collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/** Persistent list, map and set: changes give new collections, builders add and remove. */
public class PersistentCollectionsTest {

    private final PersistentList abc = PersistentCollections.emptyList().appendAll(Arrays.asList("a", "b", "c"));

    @Test
    public void listChangesLeaveTheOriginal() {
        assertEquals(Arrays.asList("a", "b", "c", "d"), abc.append("d"));
        assertEquals(Arrays.asList("a", "x", "b", "c"), abc.insert(1, "x"));
        assertEquals(Arrays.asList("a", "y", "c"), abc.replace(1, "y"));
        assertEquals(Arrays.asList("a", "c"), abc.removeAt(1));
        assertEquals(Arrays.asList("a", "c"), abc.without("b"));
        assertEquals(Arrays.asList("b"), abc.withoutAll(Arrays.asList("a", "c")));
        assertEquals(Arrays.asList("a", "c"), abc.removeAll(e -> "b".equals(e)));
        assertEquals(Arrays.asList("a", "b", "c"), abc);
    }

    @Test
    public void listBuilderAddsAndRemoves() {
        PersistentList.Builder builder = abc.builder();
        builder.add("d");
        builder.remove("a");
        builder.set(0, "B");
        assertEquals(Arrays.asList("B", "c", "d"), builder.build());
        assertEquals(Arrays.asList("a", "b", "c"), abc);
    }

    @Test
    public void mapBuilderPutsAndRemoves() {
        PersistentMap.Builder builder = PersistentCollections.emptyMap().builder();
        builder.put("a", 1);
        builder.put("b", 2);
        builder.remove("a");
        PersistentMap map = builder.build();
        Map<String, Integer> expected = new HashMap<>();
        expected.put("b", 2);
        assertEquals(expected, map);
        assertTrue(PersistentCollections.emptyMap().isEmpty());
        try {
            map.put("c", 3);
            fail("a persistent map changes only through its builder");
        } catch (UnsupportedOperationException expected2) {
        }
    }

    @Test
    public void setBuilderAddsAndRemoves() {
        PersistentSet.Builder builder = PersistentCollections.emptySet().builder();
        builder.addAll(Arrays.asList("a", "b", "a"));
        builder.remove("a");
        PersistentSet set = builder.build();
        assertEquals(new HashSet<>(Arrays.asList("b")), set);
        PersistentSet.Builder more = set.builder();
        more.add("c");
        assertEquals(new HashSet<>(Arrays.asList("b", "c")), more.build());
        assertEquals(1, set.size());
    }

    @Test
    public void subListViewsTheSourceWithShiftedIndices() {
        PersistentList source = abc.appendAll(Arrays.asList("d", "e", "f"));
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
