// Stand-in for androidx.lifecycle.ViewModelStoreOwner (lifecycle-viewmodel): has a ViewModelStore.
package androidx.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
