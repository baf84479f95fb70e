// Stand-in for androidx.lifecycle.LiveData (lifecycle-livedata-core): a value that its observers
// get on the main thread while their owner is at least started; removed when it is destroyed.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final LinkedHashMap<Observer<? super T>, Binding> mObservers = new LinkedHashMap<>();
    private final Object mLock = new Object();
    private Object mPending = NOT_SET;
    private Object mData = NOT_SET;
    private int mVersion;

    private class Binding implements LifecycleEventObserver {
        final LifecycleOwner mOwner;
        final Observer<? super T> mObserver;
        int mLastVersion;

        Binding(LifecycleOwner owner, Observer<? super T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        boolean active() {
            return mOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (source.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) removeObserver(mObserver);
            else considerNotify(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(Binding b) {
        if (!b.active() || mData == NOT_SET || b.mLastVersion == mVersion) return;
        b.mLastVersion = mVersion;
        b.mObserver.onChanged((T) mData);
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // Neither the thread nor a second owner is checked here, while the library requires the
        // main thread and throws IllegalArgumentException for the same observer with a different
        // owner.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || mObservers.containsKey(observer)) return;
        Binding b = new Binding(owner, observer);
        mObservers.put(observer, b);
        owner.getLifecycle().addObserver(b);
    }

    public void removeObserver(Observer<? super T> observer) {
        Binding b = mObservers.remove(observer);
        if (b != null) b.mOwner.getLifecycle().removeObserver(b);
    }

    protected void setValue(T value) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Cannot invoke setValue on a background thread");
        mVersion++;
        mData = value;
        for (Binding b : new ArrayList<>(mObservers.values())) considerNotify(b);
    }

    // From any thread: the last value posted is set on the main thread.
    @SuppressWarnings("unchecked")
    protected void postValue(T value) {
        boolean post;
        synchronized (mLock) {
            post = mPending == NOT_SET;
            mPending = value;
        }
        if (post) new Handler(Looper.getMainLooper()).post(() -> {
            Object v;
            synchronized (mLock) {
                v = mPending;
                mPending = NOT_SET;
            }
            setValue((T) v);
        });
    }
}
