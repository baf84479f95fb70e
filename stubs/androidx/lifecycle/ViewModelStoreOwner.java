// Stand-in for androidx.lifecycle.ViewModelStoreOwner (lifecycle-viewmodel); the app keeps no ViewModel.
package androidx.lifecycle;

/**
 * Declares nothing, unlike the library's interface, which requires getViewModelStore().
 */
public interface ViewModelStoreOwner {
}
