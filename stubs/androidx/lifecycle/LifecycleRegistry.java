// Stand-in for androidx.lifecycle.LifecycleRegistry (lifecycle-runtime): moves its observers
// through the lifecycle events up or down to the owner's current state.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner mOwner;
    private final LinkedHashMap<LifecycleObserver, Object[]> mObservers = new LinkedHashMap<>();
    private State mState = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner provider) {
        mOwner = provider;
    }

    public void handleLifecycleEvent(Event event) {
        mState = event.getTargetState();
        ArrayList<LifecycleObserver> all = new ArrayList<>(mObservers.keySet());
        // Observers get events in the order they were added, whether moving up or down, while the
        // library sends down events in reverse order of addition.
        for (LifecycleObserver o : all) sync(o);
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (mObservers.containsKey(observer)) return;
        State initial = mState == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        mObservers.put(observer, new Object[] {initial, Lifecycling.lifecycleEventObserver(observer)});
        sync(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return mState;
    }

    // Sends the observer each event between its state and the current one; [0] state, [1] observer.
    private void sync(LifecycleObserver observer) {
        Object[] entry;
        while ((entry = mObservers.get(observer)) != null && entry[0] != mState) {
            State at = (State) entry[0];
            Event event = at.compareTo(mState) < 0 ? Event.upFrom(at) : Event.downFrom(at);
            if (event == null) return;
            entry[0] = event.getTargetState();
            ((LifecycleEventObserver) entry[1]).onStateChanged(mOwner, event);
        }
    }
}
