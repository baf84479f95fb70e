/*
 * Unlike the library, which reads its panel height and other settings from layout attributes and
 * animates the panel between states, this layout reads no attributes, starts with a 68dp panel
 * height and moves the panel to its new place in a single step.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for sothree's SlidingUpPanelLayout: the first child is the main content, the second a
 * panel that shows its top panelHeight pixels when collapsed, rises to its full height when
 * expanded and leaves the screen when hidden. While touch is enabled it can be dragged; each move
 * and state change is told to the PanelSlideListeners.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    public enum PanelState { EXPANDED, COLLAPSED, HIDDEN, DRAGGING }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;
    private boolean touchEnabled = true, dragging;
    private int panelHeight;
    private float offset, downY, downOffset; // offset: 0 collapsed, 1 expanded, -1 hidden

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled && getChildCount() == 2;
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        // A null or DRAGGING state is ignored here, while the library throws
        // IllegalArgumentException for either.
        if (newState == null || newState == PanelState.DRAGGING || newState == state) return;
        float target = newState == PanelState.EXPANDED ? 1 : newState == PanelState.HIDDEN ? -1 : 0;
        if (getHeight() > 0 && panel() != null) {
            // as the real one: the panel moves in state DRAGGING, then settles in the new state
            setState(PanelState.DRAGGING);
            slideTo(target);
        } else {
            offset = target;
        }
        setState(newState);
    }

    private void setState(PanelState newState) {
        PanelState old = state;
        state = newState;
        if (old != newState) for (PanelSlideListener l : new ArrayList<>(listeners)) l.onPanelStateChanged(panel(), old, newState);
    }

    private void slideTo(float newOffset) {
        offset = newOffset;
        if (panel() != null) panel().offsetTopAndBottom(panelTop() - panel().getTop());
        requestLayout();
        for (PanelSlideListener l : new ArrayList<>(listeners)) l.onPanelSlide(panel(), Math.max(0, offset));
    }

    private View panel() {
        return getChildAt(1);
    }

    private int slideRange() {
        return panel() == null ? 0 : Math.max(0, panel().getMeasuredHeight() - panelHeight);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = i == 0 ? height - panelHeight : height;
            int lpHeight = child.getLayoutParams().height;
            int hSpec = lpHeight >= 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(h, lpHeight == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0), panel = panel();
        if (main != null) main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        if (panel != null) panel.layout(0, panelTop(), panel.getMeasuredWidth(), panelTop() + panel.getMeasuredHeight());
    }

    private int panelTop() {
        return offset < 0 ? getHeight() : getHeight() - panelHeight - (int) (offset * slideRange());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!isTouchEnabled() || state == PanelState.HIDDEN) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            downY = e.getY();
            downOffset = offset;
            return false;
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= panel().getTop()
                && Math.abs(e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isTouchEnabled() || state == PanelState.HIDDEN) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                downOffset = offset;
                return downY >= panel().getTop();
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                setState(PanelState.DRAGGING);
                float range = Math.max(1, slideRange());
                slideTo(Math.max(0, Math.min(1, downOffset + (downY - e.getY()) / range)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // the panel settles on the nearer end
                    PanelState end = offset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED;
                    slideTo(end == PanelState.EXPANDED ? 1 : 0);
                    setState(end);
                }
                dragging = false;
                return true;
        }
        return false;
    }
}
