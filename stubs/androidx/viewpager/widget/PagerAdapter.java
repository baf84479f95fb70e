/*
 * Lacks isViewFromObject, which the library's PagerAdapter declares abstract.
 */
package androidx.viewpager.widget;

import android.view.ViewGroup;

/** Stand-in for androidx PagerAdapter: makes and drops the pages that a ViewPager shows. */
public abstract class PagerAdapter {
    public abstract int getCount();

    /** Adds the page at position to container and returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void startUpdate(ViewGroup container) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
