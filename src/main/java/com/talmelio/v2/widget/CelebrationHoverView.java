/*
 * Draws a short burst of nine filled six-pointed stars that grow out from the view's centre toward
 * its edges and corners while fading, then runs a callback. A single ValueAnimator drives the
 * effect over 1600 ms, with keyframes sized from the current width and height. Its update listener
 * copies each frame's values into the shared size, position and alpha fields and invalidates.
 * onDraw reads those fields and draws stars only while the running flag is set by the start
 * listener; the end and cancel listeners clear it.
 */
package com.talmelio.v2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CelebrationHoverView extends View {
    private Paint paint;
    /**
     * Every per-star array is sized from this count, but the position keyframes are written out
     * for indices 0 to 8 only. A larger count would make getAnimatedValue return null for the
     * missing names, and the float cast in the update listener would then throw.
     */
    private int starCount = 9;
    private Path[] starPaths;
    private float alpha = 0;
    private float[] starSizes;
    //horizontal and vertical axis points for animation
    private float[] starPosX, starPosY;
    private ValueAnimator animator = new ValueAnimator();
    private boolean running = false;

    public CelebrationHoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        starPaths = new Path[starCount];
        starSizes = new float[starCount];
        starPosX = new float[starCount];
        starPosY = new float[starCount];
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFF1744);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < starCount; ++i) {
            starPaths[i] = new Path();
        }
    }

    /**
     * Only the colour channels last, because drawStars overwrites the paint's alpha with the
     * animated fade.
     */
    public void setCelebrationColor(int color) {
        paint.setColor(color);
    }

    /**
     * Holders are keyed by property name plus star index, and the update listener reads them back
     * by the same names. For a width of 800, star 0 grows from 100 to 494.4, and every other star
     * passes through 50, 100, 152.8 and 305.6.
     */
    private List<PropertyValuesHolder> getPropertyValuesHolders() {
        float starShortEdge = getWidth() / 8f;
        float starLongEdge = getWidth() / 1.618f;
        List<PropertyValuesHolder> holders = new ArrayList<>();

        for (int i = 0; i < starCount; ++i) {
            if (i == 0) {
                holders.add(PropertyValuesHolder.ofFloat("STAR_SIZE" + i, starShortEdge, starLongEdge));
                // Dividing the long edge again after star 0 makes the other eight stars end
                // smaller than the central one.
                starLongEdge /= 1.618f;
            } else {
                holders.add(PropertyValuesHolder.ofFloat("STAR_SIZE" + i, starShortEdge / 2, starShortEdge, starLongEdge / 2, starLongEdge));
            }
        }
        holders.add(PropertyValuesHolder.ofFloat("STAR_ALPHA", 0.75f, 0f));

        float startPointX = getWidth() / 2f;
        float startPointY = getHeight() / 2f;
        //making all stars begin from center
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSX" + 0, startPointX, startPointX));
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSY" + 0, startPointY, startPointY));

        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSX" + 1, startPointX, 0));
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSY" + 1, startPointY, startPointY));

        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSX" + 2, startPointX, getWidth()));
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSY" + 2, startPointY, startPointY));

        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSX" + 3, startPointX, startPointX));
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSY" + 3, startPointY, 0f));

        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSX" + 4, startPointX, startPointX));
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSY" + 4, startPointY, getHeight()));

        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSX" + 5, startPointX, 0));
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSY" + 5, startPointY, 0));

        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSX" + 6, startPointX, 0));
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSY" + 6, startPointY, getHeight()));

        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSX" + 7, startPointX, getWidth()));
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSY" + 7, startPointY, getHeight()));

        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSX" + 8, startPointX, getWidth()));
        holders.add(PropertyValuesHolder.ofFloat("ANIM_POSY" + 8, startPointY, 0));
        return holders;
    }

    /**
     * The star is built inside a radius-by-radius box anchored at the origin, so radius is really
     * its full size. Outer points lie on a circle of half that size and inner points on a
     * quarter-size circle, each offset by half a step. For size 100 and 6 tips, the outer points
     * sit at distance 50 from (50, 50), 60 degrees apart, and the first vertex (100, 50) matches
     * the moveTo.
     */
    private Path buildStarPath(Path pathBody, float radius, int tips) {
        float circleRadius = radius / 2f;
        float hollowRadius = circleRadius / 2;
        float angle = (float) Math.toRadians(360f / tips);
        float hexagonAngle = angle / 2;
        pathBody.setFillType(Path.FillType.EVEN_ODD);
        pathBody.moveTo(radius, circleRadius);
        for (double a = 0; a < (float) (Math.PI * 2); a += angle) {
            double x = circleRadius * Math.cos(a) + circleRadius;
            double y = circleRadius * Math.sin(a) + circleRadius;
            pathBody.lineTo((float) x, (float) y);
            x = hollowRadius * Math.cos(a + hexagonAngle) + circleRadius;
            y = hollowRadius * Math.sin(a + hexagonAngle) + circleRadius;
            pathBody.lineTo((float) x, (float) y);
        }
        pathBody.close();
        return pathBody;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            drawStars(canvas);
        }
    }

    private void drawStars(Canvas canvas) {
        Path stars;
        float posX, posY, size;
        for (int i = 0; i < starCount; i++) {
            stars = starPaths[i];
            // The Path is reused, so it is cleared first; otherwise each frame would append to the
            // previous frame's geometry and offset.
            stars.reset();
            size = starSizes[i];
            posX = starPosX[i];
            posY = starPosY[i];
            stars = buildStarPath(stars, size, 6);
            paint.setAlpha((int) (alpha * 255));
            // Shifts the box-anchored star so that its centre lands on the animated position.
            stars.offset(posX - (size / 2), posY - (size / 2));
            canvas.drawPath(stars, paint);
        }
    }

    public void startCelebration(final Runnable action) {
        // Clearing old listeners keeps a repeated call from also firing an earlier call's
        // callback.
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.setDuration(1600);
        // Width and height are read now, so a call made before layout gives zero for every size
        // and position.
        List<PropertyValuesHolder> holders = getPropertyValuesHolders();

        animator.setValues(holders.toArray(new PropertyValuesHolder[]{}));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                alpha = (float) valueAnimator.getAnimatedValue("STAR_ALPHA");

                for (int i = 0; i < starCount; i++) {
                    starSizes[i] = (float) valueAnimator.getAnimatedValue("STAR_SIZE" + i);
                    starPosX[i] = (float) valueAnimator.getAnimatedValue("ANIM_POSX" + i);
                    starPosY[i] = (float) valueAnimator.getAnimatedValue("ANIM_POSY" + i);
                }
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                running = true;
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                running = false;
                alpha = 0f;
                // The end callback is posted to a Handler on the Looper of the thread running this
                // listener, so it runs after the listener returns.
                new Handler().post(action);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                running = false;
                alpha = 0f;
                if (action != null) action.run();
                invalidate();
            }
        });
        animator.start();
    }
}
