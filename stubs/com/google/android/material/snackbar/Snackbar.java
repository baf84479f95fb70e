package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.R;

/**
 * Stand-in for Material's Snackbar: a dark bar with the message and an optional action button at
 * the bottom of the activity's content view; LENGTH_SHORT and LENGTH_LONG bars hide themselves.
 */
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2, LENGTH_SHORT = -1, LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final Button action;
    private final int duration;
    private final Runnable hide = this::dismiss;

    private Snackbar(View anchor, CharSequence text, int duration) {
        View root = anchor.getRootView();
        // Always the activity's content view; the library stops at a CoordinatorLayout nearer the
        // anchor if it finds one.
        View content = root.findViewById(android.R.id.content);
        parent = (ViewGroup) (content instanceof ViewGroup ? content : root);
        this.duration = duration;
        float dp = anchor.getResources().getDisplayMetrics().density;
        view = new LinearLayout(anchor.getContext());
        view.setBackgroundColor(0xFF323232);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding((int) (16 * dp), (int) (6 * dp), (int) (8 * dp), (int) (6 * dp));
        TextView message = new TextView(anchor.getContext());
        message.setId(R.id.snackbar_text);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        message.setMaxLines(2);
        view.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(anchor.getContext());
        action.setBackgroundColor(Color.TRANSPARENT);
        action.setTextColor(0xFF80CBC4);
        action.setVisibility(View.GONE);
        view.addView(action);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(view, view.getResources().getText(resId), duration);
    }

    /** The button shows the text; a click runs the listener and dismisses the bar. */
    public Snackbar setAction(int resId, View.OnClickListener listener) {
        action.setText(resId);
        // The button shows even with a null listener; the library hides it then.
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public View getView() {
        return view;
    }

    /**
     * No queue or slide-in: the library shows one snackbar at a time and animates it in, while
     * each bar here is added at once over any other.
     */
    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, parent instanceof FrameLayout
                    ? new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM) : new ViewGroup.LayoutParams(-1, -2));
        }
        view.removeCallbacks(hide);
        // a positive duration is in milliseconds, as in the real one
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(hide, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
        }
    }

    public void dismiss() {
        view.removeCallbacks(hide);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
