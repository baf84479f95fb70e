// Stand-in for androidx.lifecycle.ViewModelStore (lifecycle-viewmodel): the store an owner hands
// out; no ViewModel is kept in it here (the app uses none).
package androidx.lifecycle;

public class ViewModelStore {
}
