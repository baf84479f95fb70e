// Stand-in for androidx.savedstate.SavedStateRegistryOwner: a LifecycleOwner with a SavedStateRegistry.
package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;

public interface SavedStateRegistryOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
