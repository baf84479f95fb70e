/*
 * Defines a context key built from a base key and a cast function. The constructor stores the
 * outermost key of any chain of these keys, matches accepts this key or that outermost key, and
 * tryCastElement passes an element through the cast function.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class ContextKey<T extends CoroutineContext.Element> implements CoroutineContext.Key {
    public ContextKey(CoroutineContext.Key baseKey, Function1<? super CoroutineContext.Element, ? extends T> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chains collapse to one root: if A's base is a plain key K and B's base is A, then B also
        // stores K, so B matches K.
        this.topKey = baseKey instanceof ContextKey ? ((ContextKey<?>) baseKey).topKey : baseKey;
    }

    public final boolean matches(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || topKey == key;
    }

    private final Function1<? super CoroutineContext.Element, ? extends T> safeCast;
    private final CoroutineContext.Key topKey;

    public final CoroutineContext.Element tryCastElement(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return safeCast.invoke(element);
    }
}
