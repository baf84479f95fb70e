// Stand-in for androidx.fragment.app.FragmentStatePagerAdapter: each page is a Fragment from
// getItem, added to the ViewPager (by its id) while the page is shown and removed after.
package androidx.fragment.app;

import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private FragmentTransaction mCurTransaction;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        while (mFragments.size() <= position) mFragments.add(null);
        Fragment f = mFragments.get(position);
        if (f != null) return f;
        f = getItem(position);
        mFragments.set(position, f);
        transaction().add(container.getId(), f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the slot is cleared: unlike the library, no Fragment.SavedState is kept, so a page
        // shown again is a fresh fragment from getItem.
        if (position < mFragments.size()) mFragments.set(position, null);
        transaction().remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction == null) return;
        mCurTransaction.commit();
        mCurTransaction = null;
        mFragmentManager.executePendingTransactions();
    }

    private FragmentTransaction transaction() {
        if (mCurTransaction == null) mCurTransaction = mFragmentManager.beginTransaction();
        return mCurTransaction;
    }
}
