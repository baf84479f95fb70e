// Stand-in for androidx.savedstate.ViewTreeSavedStateRegistryOwner (savedstate): the SavedStateRegistryOwner set on a view, found from it or its ancestors.
package androidx.savedstate;

import android.view.View;
import android.view.ViewParent;
import java.util.WeakHashMap;

public final class ViewTreeSavedStateRegistryOwner {
    private static final WeakHashMap<View, SavedStateRegistryOwner> OWNERS = new WeakHashMap<>();

    private ViewTreeSavedStateRegistryOwner() {
    }

    public static void set(View view, SavedStateRegistryOwner owner) {
        OWNERS.put(view, owner);
    }

    public static SavedStateRegistryOwner get(View view) {
        while (view != null) {
            SavedStateRegistryOwner owner = OWNERS.get(view);
            if (owner != null) return owner;
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
