// Stand-in for androidx.savedstate.SavedStateRegistryOwner: a LifecycleOwner; the app saves no state through it.
package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;

/**
 * Declares nothing beyond LifecycleOwner, while the library's interface also requires
 * getSavedStateRegistry().
 */
public interface SavedStateRegistryOwner extends LifecycleOwner {
}
