// Stand-in for androidx.activity.ComponentActivity on android.app.Activity: a LifecycleOwner whose
// lifecycle follows the activity's, and activity results (registerForActivityResult) that start
// the platform request and hand its result to the callback.
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistryOwner;
import java.util.ArrayList;

public class ComponentActivity extends Activity implements ViewModelStoreOwner, SavedStateRegistryOwner {
    private static final int REQUEST_BASE = 0x10000;
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    private final ArrayList<ActivityResultContract<?, ?>> mContracts = new ArrayList<>();
    private final ArrayList<ActivityResultCallback<?>> mCallbacks = new ArrayList<>();

    // Events after onCreate/onStart/onResume and before onPause/onStop/onDestroy, as the platform
    // reports them to the activity's own lifecycle callbacks.
    public ComponentActivity() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPostCreated(Activity a, Bundle b) { mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE); }
            public void onActivityPostStarted(Activity a) { mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START); }
            public void onActivityPostResumed(Activity a) { mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME); }
            public void onActivityPrePaused(Activity a) { mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE); }
            public void onActivityPreStopped(Activity a) { mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP); }
            public void onActivityPreDestroyed(Activity a) { mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /**
     * Unlike AndroidX, which throws IllegalStateException when registering at or after STARTED,
     * this stub accepts registration at any time; request codes count up from REQUEST_BASE.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(final ActivityResultContract<I, O> contract, final ActivityResultCallback<O> callback) {
        final int requestCode = REQUEST_BASE + mContracts.size();
        mContracts.add(contract);
        mCallbacks.add(callback);
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                ActivityResultContract.SynchronousResult<O> now = contract.getSynchronousResult(ComponentActivity.this, input);
                if (now != null) {
                    callback.onActivityResult(now.getValue());
                    return;
                }
                Intent intent = contract.createIntent(ComponentActivity.this, input);
                if (RequestPermission.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(RequestPermission.EXTRA_PERMISSIONS), requestCode);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        int i = requestCode - REQUEST_BASE;
        if (i < 0 || i >= mContracts.size()) return false;
        ActivityResultCallback<Object> callback = (ActivityResultCallback<Object>) mCallbacks.get(i);
        // The callback gets the result at once, whatever the lifecycle state; AndroidX keeps
        // results pending until the registering owner is started.
        callback.onActivityResult(mContracts.get(i).parseResult(resultCode, data));
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!dispatchResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent().putExtra(RequestPermission.EXTRA_PERMISSIONS, permissions)
                .putExtra(RequestPermission.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!dispatchResult(requestCode, RESULT_OK, data)) super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
