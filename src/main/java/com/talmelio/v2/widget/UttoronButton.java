/*
 * Draws a round button with an upward icon and a label, animated by an endless pulse of rings and
 * a short glow on press. loadAttributes reads a size percentage, sets up the paints, and builds
 * both animators. Their update listeners write progress, ringAlpha and glowAlpha and call
 * invalidate, so drawButton repaints with the new values. startPulse starts the pulse after a
 * short delay, and detaching cancels it. Touches pass a rate limit in onTouchEvent and go to a
 * gesture detector whose onDown accepts only a central square; an accepted touch starts the glow
 * and fires the click listener 600 ms later.
 */
package com.talmelio.v2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.view.GestureDetectorCompat;

import app.res.ids.StringRes;
import app.res.ids.StyleableAttributes;

import app.brabelia.FontProvider;

public class UttoronButton extends View implements GestureDetector.OnGestureListener {

    private GestureDetectorCompat gestureHelper;

    private Paint fillPaint = new Paint();
    private Paint arcPaint = new Paint();

    private Paint labelPaint = new Paint();

    private Paint iconPaint = new Paint();

    private Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int fillColor = 0xFFFFFFFF;
    private int strokeColor = 0xFFFFFFFF;
    private int textColor = 0xFF424242;

    private Path iconPath = new Path();

    private int progressColor = 0xFFFFFFFF;
    /**
     * Alpha of the glow circle; 0 hides it, and pressAnimator drives it from 0x96 down to 0.
     */
    private int glowAlpha = 0x00000000;
    private int glowColor = 0xFFFFB300;

    //ANIMATION VALUES
    private float progress = 0f;
    private int ringAlpha = 0xFF;
    private ValueAnimator pulseAnimator = new ValueAnimator();
    private ValueAnimator pressAnimator = new ValueAnimator();
    private boolean pulsing = false;

    /**
     * Time in currentTimeMillis of the last touch event let through onTouchEvent.
     */
    private long lastTouchTime = 0L;

    /**
     * Fraction of the view height the outer ring may span, loaded from a percentage attribute.
     */
    private float sizeScale = 1.0f;

    private void drawButton(Canvas canvas){

        float centerX = getWidth()/2f;
        float centerY = getHeight()/2f;

        // Example: a height of 200 with sizeScale 1 gives an outer radius of 100 and an inner
        // radius of about 61.8; the fill and the glow sit inside the inner circle.
        float outerRadius = (getHeight()*sizeScale)/2.0f;
        float innerRadius = outerRadius/1.618f;

        canvas.drawCircle(centerX,centerY,innerRadius,fillPaint);

        // Setting the alpha after the color keeps the glow hue while the animator controls its
        // opacity.
        glowPaint.setAlpha(glowAlpha);
        canvas.drawCircle(centerX,centerY,innerRadius,glowPaint);

        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(8f);
        fillPaint.setAlpha(0xFF);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1.0f);
        //render the icons
        float iconSize = (innerRadius/6f)*0.618f;
        iconPath.moveTo(centerX-(iconSize*2f),centerY);
        iconPath.lineTo(centerX+(iconSize*2f),centerY);
        iconPath.lineTo(centerX+(iconSize*2f),centerY-(iconSize*3f));
        iconPath.lineTo(centerX-(iconSize*2f),centerY-(iconSize*3f));
        iconPath.lineTo(centerX-(iconSize*2f),centerY);

        iconPath.moveTo(centerX-(iconSize*2f),centerY-(iconSize*3f));
        iconPath.lineTo(centerX-(iconSize*3f),centerY-(iconSize*3f));
        iconPath.lineTo(centerX,centerY-(iconSize*6f));
        iconPath.lineTo(centerX+(iconSize*3f),centerY-(iconSize*3f));
        iconPath.lineTo(centerX+(iconSize*2f),centerY-(iconSize*3f));

        canvas.drawPath(iconPath,iconPaint);
        // The path is rebuilt every frame, so it is cleared here; otherwise each draw would append
        // another copy.
        iconPath.reset();

        labelPaint.setColor(textColor);
        labelPaint.setTextSize(innerRadius/3f);
        // The label baseline sits half the inner radius below center, under the icon.
        canvas.drawText(getContext().getString(StringRes.uttoron_label),centerX,centerY+(innerRadius/2f),labelPaint);
        //pulse rings
        arcPaint.setColor(progressColor);
        arcPaint.setStrokeWidth(6f);
        arcPaint.setAlpha(ringAlpha);
        canvas.drawCircle(centerX,centerY,((outerRadius*progress)<innerRadius)?innerRadius:(outerRadius*progress),arcPaint);

        // The band on the inner circle thins as progress rises and uses the complementary alpha,
        // so it shows most when the growing ring is faint.
        arcPaint.setStrokeWidth(((outerRadius-innerRadius)/6f)*(1.0f-progress));
        arcPaint.setAlpha(0xFF-ringAlpha);
        canvas.drawCircle(centerX,centerY,innerRadius,arcPaint);

        arcPaint.setStrokeWidth(3f);
        // The third ring moves the other way, from the outer radius toward the inner one as
        // progress rises, with the same lower limit.
        canvas.drawCircle(centerX,centerY,(outerRadius*(1.0f-progress)<innerRadius)?innerRadius:(outerRadius*(1.0f-progress)),arcPaint);

    }

    private void loadAttributes(Context context, AttributeSet attrs){
        if(attrs!=null){
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.UttoronButton,0x00,0x00);
            try{
                // The attribute is a percentage, so 80 becomes 0.8; without attributes the scale
                // stays 1.0.
                sizeScale = ((float)attributes.getInt(StyleableAttributes.UttoronButton_sizeScale,100))/100.0f;
            }finally {
                attributes.recycle();
            }
        }
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(strokeColor);

        labelPaint.setAntiAlias(true);
        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(FontProvider.getInstance().getBoldTypeface(context));

        iconPaint.setAntiAlias(true);
        iconPaint.setColor(textColor);
        iconPaint.setStrokeWidth(8f);
        iconPaint.setStyle(Paint.Style.FILL);

        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setColor(glowColor);

        //ANIMATION CREATION
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // One cycle lasts 10 s and restarts forever; only cancel stops it.
        pulseAnimator.setDuration(10000);
        pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // These keys must match the PropertyValuesHolder names set below.
                progress = (float)valueAnimator.getAnimatedValue("RADIUS");
                ringAlpha = (int)valueAnimator.getAnimatedValue("ALPHAVAL");
                invalidate();
            }
        });
        // The keyframes of each holder are spread evenly over the cycle, 17 for alpha and 12 for
        // radius, so the two change at different moments. Both lists end where they start, so a
        // restart does not jump.
        pulseAnimator.setValues(
                PropertyValuesHolder.ofInt("ALPHAVAL",0xFF,0xE6,0xAF,0x96,
                        0x4B,0x32,0x19,0x0A,0x23,0x4B,0x32,0x19,0x55,0x96,0xC8,0xE6,0xFF),
                PropertyValuesHolder.ofFloat("RADIUS",0f, 0.5f,0.25f,00f,0.35f,0.75f,
                        1.0f,0.65f,0.95f,0.55f,0.25f,0f));
        pressAnimator.setDuration(500);
        pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                glowAlpha = (int)valueAnimator.getAnimatedValue("ALPHAVAL_HIGHLIGHT");
                invalidate();
            }
        });
        // onAnimationEnd also runs after cancel, so the glow is cleared whenever the press
        // animation stops.
        pressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                glowAlpha = 0x00;
                invalidate();
            }
        });
        pressAnimator.setValues(PropertyValuesHolder.ofInt("ALPHAVAL_HIGHLIGHT",0x96,0x00));


        // This view is its own gesture listener; the detector calls onDown and the other callbacks
        // below.
        gestureHelper = new GestureDetectorCompat(context,this);
        setClickable(true);
    }

    public void startPulse(){
        if(pulsing){
            return;
        }
        // The start is posted to the view's queue with a 100 ms delay, and pulsing stays false
        // until it runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                pulseAnimator.start();
                pulsing = true;
            }
        },100L);
    }


    public UttoronButton(Context context, AttributeSet attrs){
        super(context, attrs);

        loadAttributes(context, attrs);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // The half-side of the accepted square is the height divided by 1.618 three times.
        // Example: a height of 200 gives about 47.2, so only touches within 47.2 px of center on
        // both axes count.
        float maxOffset = getHeight()/1.618f;
        maxOffset /= 1.618f;
        maxOffset /= 1.618f;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        float touchStartX = (getWidth()/2f)-maxOffset;
        float touchEndX = (getWidth()/2f)+maxOffset;
        float touchStartY = (getHeight()/2f)-maxOffset;
        float touchEndY = (getHeight()/2f)+maxOffset;
        // Only this return value can make the detector report a touch as handled, since the other
        // callbacks all return false.
        if(x<touchEndX&&x>touchStartX&&y<touchEndY&&y>touchStartY){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawButton(canvas);
    }

    // The endless pulse stops with the view; a later startPulse starts it again.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pulseAnimator.cancel();
        pulsing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        //prevent double tap
        if(System.currentTimeMillis()-lastTouchTime<1000L){
            return false;
        }
        lastTouchTime = System.currentTimeMillis();
        boolean result = gestureHelper.onTouchEvent(motionEvent);
        if(result){
            // The glow starts at once, and the 600 ms click delay lets the 500 ms glow finish
            // first; callOnClick runs whatever OnClickListener is attached.
            pressAnimator.start();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    callOnClick();
                }
            },600L);
        }
        return result;
    }
}
