/*
 * Shows a title and a message in a panel that fades in when shown. Tapping its close control fades
 * it out, hides it and notifies an optional listener. bindViews must run after the children are
 * inflated and before showClue, because showClue writes to the views that bindViews looks up.
 */
package com.talmelio.v2.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.res.ids.ViewIds;

public class ClueViewer extends RelativeLayout {
    private TextView titleView, messageView;
    private CloseListener closeListener;

    public ClueViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViews() {
        titleView = findViewById(ViewIds.T5);
        messageView = findViewById(ViewIds.o2);
        findViewById(ViewIds.B0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.FadeOut).duration(400).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        setVisibility(GONE);
                        if (closeListener != null) closeListener.onClose();
                    }
                }).playOn(ClueViewer.this);
            }
        });
    }

    public void showClue(String title, String clue) {
        // When the panel is already visible, only the text changes, and alpha is forced to 1 so a
        // partly faded panel becomes fully opaque again.
        if (getVisibility() == VISIBLE) {
            setAlpha(1f);
            setVisibility(VISIBLE);
            titleView.setText(title);
            messageView.setText(clue);
        } else {
            titleView.setText(title);
            messageView.setText(clue);
            // Alpha starts at 0 so the panel does not flash fully opaque before the 400 ms fade-in
            // begins.
            setAlpha(0f);
            setVisibility(VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(400).playOn(ClueViewer.this);
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseListener {
        void onClose();
    }
}
