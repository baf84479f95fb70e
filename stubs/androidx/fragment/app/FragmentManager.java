// Stand-in for androidx.fragment.app.FragmentManager: holds the host activity's fragments, runs
// committed transactions and moves each fragment through its callbacks to the host's state.
package androidx.fragment.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    final FragmentActivity mHost;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private int mCurState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public boolean executePendingTransactions() {
        boolean ran = !mPending.isEmpty();
        while (!mPending.isEmpty()) mPending.remove(0).run();
        return ran;
    }

    void enqueue(FragmentTransaction t) {
        mPending.add(t);
        // Every commit posts its own run to the main looper here, while the library schedules a
        // single run for all pending transactions.
        new Handler(Looper.getMainLooper()).post(this::executePendingTransactions);
    }

    void dispatchState(int state) {
        executePendingTransactions();
        mCurState = state;
        for (Fragment f : getFragments()) if (f.mAdded) moveToState(f, state);
    }

    void addFragment(Fragment f) {
        f.mFragmentManager = this;
        f.mAdded = true;
        mAdded.add(f);
        moveToState(f, mCurState);
    }

    void removeFragment(Fragment f) {
        if (!mAdded.remove(f)) return;
        f.mAdded = false;
        moveToState(f, Fragment.INITIALIZING);
        f.mFragmentManager = null;
    }

    // Calls each step's callback in order, up or down, until the fragment is in the target state.
    void moveToState(Fragment f, int target) {
        while (f.mState < target) {
            switch (++f.mState) {
                case Fragment.ATTACHED: f.onAttach(mHost); break;
                // onCreate always gets a null Bundle in this stub, while the library passes the
                // saved state when the fragment is recreated.
                case Fragment.CREATED: f.onCreate(null); break;
                case Fragment.VIEW_CREATED:
                    ViewGroup container = f.mContainer;
                    if (!f.mFromLayout && f.mContainerId != 0) {
                        container = mHost.findViewById(f.mContainerId);
                        if (container == null) throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                    }
                    f.performCreateView(container);
                    if (!f.mFromLayout && container != null && f.mView != null) container.addView(f.mView);
                    break;
                case Fragment.STARTED: f.performStart(); break;
                default: f.onResume();
            }
        }
        while (f.mState > target) {
            switch (f.mState--) {
                case Fragment.RESUMED: f.onPause(); break;
                case Fragment.STARTED: f.performStop(); break;
                case Fragment.VIEW_CREATED: f.performDestroyView(); break;
                case Fragment.CREATED: f.onDestroy(); break;
                default: f.onDetach();
            }
        }
    }

    // A <fragment> tag of a layout inflated by the host: the fragment is added with its view made.
    View inflateFragment(View parent, Context context, AttributeSet attrs) {
        String name = attrs.getAttributeValue(ANDROID_NS, "name");
        if (name == null) name = attrs.getAttributeValue(null, "class");
        Fragment f;
        try {
            Class<?> c = context.getClassLoader().loadClass(name);
            if (!Fragment.class.isAssignableFrom(c)) return null;
            f = (Fragment) c.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to instantiate fragment " + name, e);
        }
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        // With no id and no parent view this stub falls back to 0, while the library throws
        // IllegalArgumentException asking for an id, a tag or a parent with an id.
        f.mContainerId = id != View.NO_ID ? id : parent != null ? parent.getId() : 0;
        f.mTag = attrs.getAttributeValue(ANDROID_NS, "tag");
        f.mFromLayout = true;
        f.mContainer = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        f.mFragmentManager = this;
        f.mAdded = true;
        mAdded.add(f);
        moveToState(f, Math.max(mCurState, Fragment.VIEW_CREATED));
        if (f.mView == null) throw new IllegalStateException("Fragment " + name + " did not create a view.");
        if (id != View.NO_ID) f.mView.setId(id);
        return f.mView;
    }
}
