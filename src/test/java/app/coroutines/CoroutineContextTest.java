/*
 * Tests ContextKey chaining: a key built on another key, which is itself built on a root Key.
 */
package app.coroutines;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kotlin.coroutines.CoroutineContext;

import org.junit.Test;

/** The chained context keys. */
public class CoroutineContextTest {

    static final class Tagged extends ContextElement {
        Tagged(CoroutineContext.Key key) { super(key); }
    }

    /**
     * An anonymous Key used as the root of the chain.
     */
    private final CoroutineContext.Key keyA = new CoroutineContext.Key<Tagged>() {};

    @Test
    public void chainedKeyMatchesItselfAndItsRootOnly() {
        ContextKey<Tagged> mid = new ContextKey<Tagged>(keyA, e -> e instanceof Tagged ? (Tagged) e : null) {};
        // leaf chains onto mid, which chains onto keyA; leaf's cast function always yields null.
        ContextKey<Tagged> leaf = new ContextKey<Tagged>(mid, e -> null) {};
        assertTrue(leaf.matches(leaf));
        assertTrue(leaf.matches(keyA));
        // By these assertions, a key matches itself and the root but not the middle key.
        assertFalse(leaf.matches(mid));
    }
}
