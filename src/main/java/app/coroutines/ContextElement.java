/*
 * Supplies a base for coroutine context elements written in Java: it keeps the key given at
 * construction and routes fold, get, minusKey and plus to the Kotlin interface's default
 * implementations, so a subclass acts as a one-element context and only has to pass its key.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class ContextElement implements CoroutineContext.Element {

    /**
     * A null key is rejected with an exception before anything is stored.
     */
    public ContextElement(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public CoroutineContext.Key getKey() {
        return key;
    }

    private final CoroutineContext.Key key;

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

}
