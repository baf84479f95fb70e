// Stand-in for androidx.activity.result.ActivityResultLauncher: starts the request it was
// registered for (ComponentActivity.registerForActivityResult).
package androidx.activity.result;

/**
 * Only launch(I) exists here; AndroidX also has unregister and getContract.
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
