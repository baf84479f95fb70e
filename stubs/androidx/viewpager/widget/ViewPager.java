/*
 * Only the current page exists here, while the library keeps one page on each side alive by
 * default and slides between pages.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx ViewPager: shows one page of its adapter at a time; setCurrentItem or a
 * horizontal swipe turns the page and tells the OnPageChangeListeners.
 */
public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private Object page;
    private int current;
    private float downX, downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null && page != null) {
            this.adapter.startUpdate(this);
            this.adapter.destroyItem(this, current, page);
            this.adapter.finishUpdate(this);
        }
        page = null;
        this.adapter = adapter;
        if (adapter != null) show(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current && page != null) return;
        show(item);
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageSelected(item);
    }

    private void show(int item) {
        adapter.startUpdate(this);
        if (page != null) adapter.destroyItem(this, current, page);
        current = item;
        page = adapter.getCount() > 0 ? adapter.instantiateItem(this, item) : null;
        adapter.finishUpdate(this);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        }
        float dx = Math.abs(e.getX() - downX);
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && dx > Math.abs(e.getY() - downY)
                && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = e.getX() - downX;
            // A release past a quarter of the width turns the page, while the library follows the
            // finger and also weighs fling velocity.
            if (Math.abs(dx) > getWidth() / 4f) setCurrentItem(current + (dx < 0 ? 1 : -1));
        }
        return true;
    }

    /** Told when a page is selected. */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }
}
