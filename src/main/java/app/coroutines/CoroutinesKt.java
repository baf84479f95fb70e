/*
 * Creates and starts coroutines from a two-argument suspending block and its receiver, using the
 * Kotlin coroutine intrinsics.
 */
package app.coroutines;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class CoroutinesKt {
    /**
     * Returns an unstarted coroutine, intercepted through the completion's context and wrapped in
     * SafeContinuation with the suspended marker, so nothing runs until the caller resumes it.
     */
    public static final Continuation createCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        return new SafeContinuation(
                IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)),
                IntrinsicsKt.getCOROUTINE_SUSPENDED()
        );
    }

    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // No SafeContinuation wrapper is added here; resuming with Unit starts the block, handed
        // to whatever interceptor the completion's context holds.
        Continuation coroutine = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        coroutine.resumeWith(Unit.INSTANCE);
    }
}
