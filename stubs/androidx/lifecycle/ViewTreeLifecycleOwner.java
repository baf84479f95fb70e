// Stand-in for androidx.lifecycle.ViewTreeLifecycleOwner (lifecycle-runtime): the LifecycleOwner set on a view, found from it or its ancestors.
package androidx.lifecycle;

import android.view.View;
import android.view.ViewParent;
import java.util.WeakHashMap;

public final class ViewTreeLifecycleOwner {
    private static final WeakHashMap<View, LifecycleOwner> OWNERS = new WeakHashMap<>();

    private ViewTreeLifecycleOwner() {
    }

    public static void set(View view, LifecycleOwner owner) {
        OWNERS.put(view, owner);
    }

    public static LifecycleOwner get(View view) {
        while (view != null) {
            LifecycleOwner owner = OWNERS.get(view);
            if (owner != null) return owner;
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
