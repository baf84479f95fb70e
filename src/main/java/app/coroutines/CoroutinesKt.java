package app.coroutines;

import stdlib.Result;
import stdlib.Unit;

import functions.Function2;

import internal.Intrinsics;

import intrinsics.IntrinsicsKt;

public abstract class CoroutinesKt {
    /**
     * Builds the coroutine but does not start it. The SafeContinuation begins in the
     * suspended-marker state, and the caller must resume it.
     */
    public static final Continuation createCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.f(block, "<this>");
        Intrinsics.f(completion, "completion");
        return new SafeContinuation(
                IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)),
                IntrinsicsKt.getCOROUTINE_SUSPENDED()
        );
    }

    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.f(block, "<this>");
        Intrinsics.f(completion, "completion");
        Continuation coroutine = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        // Starts the coroutine at once by resuming it with Unit. No SafeContinuation wrapper is
        // created.
        coroutine.resumeWith(Result.b(Unit.INSTANCE));
    }
}
