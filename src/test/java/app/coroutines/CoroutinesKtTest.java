/*
 * Checks two ways of starting a block that takes a receiver and a completion. startCoroutine runs
 * the block straight away and passes its return value to the completion. createCoroutine returns a
 * continuation that runs the block only once resumed, and a second resume throws
 * IllegalStateException.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import org.junit.Test;

/** Starting a coroutine at once, and building one that waits to be resumed. */
public class CoroutinesKtTest {

    /**
     * Records whatever the coroutine completes with, so each test can read the outcome after the
     * call; it reports the empty coroutine context.
     */
    static final class Completion implements Continuation<Object> {
        Object result;
        @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        @Override public void resumeWith(Object result) { this.result = result; }
    }

    @Test
    public void startCoroutineRunsBlockAtOnce() {
        Completion done = new Completion();
        CoroutinesKt.startCoroutine((receiver, cont) -> "hello " + receiver, "user", done);
        assertEquals("hello user", done.result);
    }

    @Test
    public void createdCoroutineRunsOnlyOnceResumed() {
        Completion done = new Completion();
        Continuation coroutine = CoroutinesKt.createCoroutine((receiver, cont) -> "ran", null, done);
        assertNull(done.result);
        coroutine.resumeWith(Unit.INSTANCE);
        assertEquals("ran", done.result);
        try {
            coroutine.resumeWith(Unit.INSTANCE);
            fail("a second resume must fail");
        } catch (IllegalStateException expected) {
        }
    }
}
