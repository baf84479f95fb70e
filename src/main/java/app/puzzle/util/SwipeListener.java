/*
 * Feeds every touch event to a GestureDetector. Its fling callback compares the horizontal and
 * vertical travel and calls the matching swipe method. Subclasses override the empty swipe methods
 * they need.
 */
package app.puzzle.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling on the view into one of four swipe calls, by its main direction, with the
 * swipe's start point in the view. Taps still reach the view itself.
 */
public class SwipeListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling's down event can be missing, and then no direction can be measured.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Ties go to the vertical branch; speed is not checked, so any fling counts.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) onSwipeRight(e1.getX(), e1.getY());
                    else onSwipeLeft(e1.getX(), e1.getY());
                } else if (dy > 0) {
                    onSwipeDown(e1.getX(), e1.getY());
                } else {
                    onSwipeUp(e1.getX(), e1.getY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns whether the detector used the event, so touches it does not use stay with the
        // view.
        return detector.onTouchEvent(event);
    }

    public void onSwipeLeft(float x, float y) {
    }

    public void onSwipeRight(float x, float y) {
    }

    public void onSwipeUp(float x, float y) {
    }

    public void onSwipeDown(float x, float y) {
    }
}
