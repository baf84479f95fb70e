package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import kotlin.coroutines.CoroutineContext;

import org.junit.Test;

/** The empty context, a self-keyed element and the chained keys. */
public class CoroutineContextTest {

    static final class Tagged extends ContextElement {
        Tagged(CoroutineContext.Key key) { super(key); }
    }

    private final CoroutineContext.Key keyA = new CoroutineContext.Key<Tagged>() {};
    private final CoroutineContext.Key keyB = new CoroutineContext.Key<Tagged>() {};

    @Test
    public void emptyContextHoldsNothing() {
        EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
        Tagged a = new Tagged(keyA);
        assertEquals("start", empty.fold("start", (acc, e) -> acc + "!"));
        assertNull(empty.get(keyA));
        assertSame(empty, empty.minusKey(keyA));
        assertSame(a, empty.plus(a));
    }

    @Test
    public void elementIsItsOwnContext() {
        Tagged a = new Tagged(keyA);
        Tagged b = new Tagged(keyB);
        assertSame(a, a.get(keyA));
        assertNull(a.get(keyB));
        assertEquals("x1", a.fold("x", (acc, e) -> acc + (e == a ? "1" : "?")));
        assertSame(a, a.minusKey(keyB));
        assertNull(a.minusKey(keyA).get(keyA));
        CoroutineContext both = a.plus(b);
        assertSame(a, both.get(keyA));
        assertSame(b, both.get(keyB));
        assertSame(a, a.plus(EmptyCoroutineContext.INSTANCE));
    }

    @Test
    public void chainedKeyMatchesItselfAndItsRootOnly() {
        ContextKey<Tagged> mid = new ContextKey<Tagged>(keyA, e -> e instanceof Tagged ? (Tagged) e : null) {};
        ContextKey<Tagged> leaf = new ContextKey<Tagged>(mid, e -> null) {};
        assertTrue(leaf.matches(leaf));
        assertTrue(leaf.matches(keyA));
        assertFalse(leaf.matches(mid));
        Tagged a = new Tagged(keyA);
        assertSame(a, mid.tryCastElement(a));
        assertNull(leaf.tryCastElement(a));
    }
}
