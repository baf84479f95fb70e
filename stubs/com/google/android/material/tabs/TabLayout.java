package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Material's TabLayout: a scrolling row of text tabs with a line under the selected
 * one; a tap or select() selects a tab and tells the OnTabSelectedListeners.
 */
public class TabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicator = new Paint();
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
        indicator.setColor(0xFF009688);
    }

    public Tab newTab() {
        return new Tab(this);
    }

    /** Adds the tab at the end; the first tab added is selected. */
    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view);
        if (selected == null) tab.select();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
        selected = null;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    /**
     * updateSelectedText is ignored and the line stays under the selected tab; the library slides
     * it by the offset.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        View tab = strip.getChildAt(position);
        if (tab != null) scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
    }

    /** Makes one tab per page of the pager's adapter and keeps the selected tab and page together. */
    public void setupWithViewPager(final ViewPager pager, boolean autoRefresh) {
        // autoRefresh is ignored, and each call adds another page and tab listener; the library
        // drops those from an earlier call and, with autoRefresh, rebuilds the tabs when the
        // adapter changes.
        removeAllTabs();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) addTab(newTab().setText(adapter.getPageTitle(i)));
        if (getTabAt(pager.getCurrentItem()) != null) getTabAt(pager.getCurrentItem()).select();
        pager.addOnPageChangeListener(position -> {
            if (getTabAt(position) != null) getTabAt(position).select();
        });
        addOnTabSelectedListener(new OnTabSelectedListener() {
            public void onTabSelected(Tab tab) {
                pager.setCurrentItem(tab.position);
            }

            public void onTabUnselected(Tab tab) {
            }

            public void onTabReselected(Tab tab) {
            }
        });
    }

    private void select(Tab tab) {
        List<OnTabSelectedListener> told = new ArrayList<>(listeners);
        if (tab == selected) {
            for (OnTabSelectedListener l : told) l.onTabReselected(tab);
            return;
        }
        Tab old = selected;
        selected = tab;
        for (Tab t : tabs) t.view.setSelected(t == tab);
        invalidate();
        if (old != null) for (OnTabSelectedListener l : told) l.onTabUnselected(old);
        for (OnTabSelectedListener l : told) l.onTabSelected(tab);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected != null && selected.view.getParent() == strip) {
            View v = selected.view;
            canvas.drawRect(v.getLeft(), getHeight() - 2 * getResources().getDisplayMetrics().density, v.getRight(), getHeight(), indicator);
        }
    }

    public static class Tab {
        final TextView view;
        final TabLayout parent;
        int position = -1;
        private Object tag;

        Tab(TabLayout parent) {
            this.parent = parent;
            // A plain TextView keeps the text's case, where the library's default tab style shows
            // capitals.
            view = new TextView(parent.getContext());
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> select());
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public void select() {
            parent.select(this);
        }
    }

    /** Told when a tab is selected, loses the selection, or is selected again. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
