// Stand-in for androidx.fragment.app.FragmentTransaction: add / replace / remove, run by its
// FragmentManager when committed.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final ArrayList<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(final int containerViewId, final Fragment fragment, final String tag) {
        mOps.add(() -> {
            fragment.mContainerId = containerViewId;
            if (tag != null) fragment.mTag = tag;
            mManager.addFragment(fragment);
        });
        return this;
    }

    public FragmentTransaction remove(final Fragment fragment) {
        mOps.add(() -> mManager.removeFragment(fragment));
        return this;
    }

    /**
     * A second commit of the same transaction enqueues it again here, while the library throws
     * IllegalStateException.
     */
    public int commit() {
        mManager.enqueue(this);
        return -1;
    }

    void run() {
        for (Runnable op : mOps) op.run();
    }
}
