// Stand-in for Play services' Task: the in-memory back end finishes every operation at once, so a
// Task is created complete; its listeners still run later, posted to the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    protected Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        // A plain RuntimeException here; the library throws RuntimeExecutionException, a subclass
        // of it.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return getResult();
    }

    public Exception getException() {
        return exception;
    }

    private Task<TResult> post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> l) {
        return post(() -> l.onComplete(this));
    }

    // An activity's reply comes once its screen is up, as a server's reply does.
    private Task<TResult> post(Activity a, Runnable r) {
        // Unlike the library, the listener is not removed when the activity stops; it only waits
        // for the window to be attached.
        View decor = a.getWindow().peekDecorView();
        if (decor == null || decor.isAttachedToWindow()) return post(r);
        decor.post(r);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity a, OnCompleteListener<TResult> l) {
        return post(a, () -> l.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> l) {
        return exception != null ? this : post(() -> l.onSuccess(result));
    }

    public Task<TResult> addOnSuccessListener(Activity a, OnSuccessListener<? super TResult> l) {
        return exception != null ? this : post(a, () -> l.onSuccess(result));
    }

    public Task<TResult> addOnFailureListener(OnFailureListener l) {
        return exception == null ? this : post(() -> l.onFailure(exception));
    }

    public Task<TResult> addOnFailureListener(Activity a, OnFailureListener l) {
        return exception == null ? this : post(a, () -> l.onFailure(exception));
    }
}
