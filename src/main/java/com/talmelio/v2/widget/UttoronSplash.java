/*
 * Covers the view with a circle of one colour that grows from the bottom-right corner, then fills
 * the view solid and hands control back to a caller. readAttributes takes the colour from a styled
 * attribute, falling back to a default. It also builds the animator, whose update listener feeds
 * radius and alpha into onDraw. startReveal shows the view and runs the animator; when it ends,
 * the fill is set to solid and the caller's callback is posted. hide clears both flags and removes
 * the view from layout.
 */
package com.talmelio.v2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import app.res.ids.StyleableAttributes;

public class UttoronSplash extends View {
   private int color = -15064194;
   private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private ValueAnimator animator = new ValueAnimator();
   private float radius = 0.0F;
   private int alpha = 255;
   private boolean finished;
   private boolean revealing;

    public UttoronSplash(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.readAttributes(context, attrs);
   }

    public void hide() {
      this.setVisibility(View.GONE);
      this.revealing = false;
      this.finished = false;
   }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // circle growing from the bottom-right corner
      if (this.revealing) {
         this.paint.setAlpha(this.alpha);
         // The radius is a share of the view height, so at 1.0 the circle reaches the top edge
         // directly above its centre.
         canvas.drawCircle((float)this.getWidth(), (float)this.getHeight(), (float)this.getHeight() * this.radius, this.paint);
      }

      // Once finished, the whole view is painted in the colour regardless of the circle.
      if (this.finished) {
         this.paint.setAlpha(255);
         canvas.drawColor(this.color);
      }

   }

    private void readAttributes(Context context, AttributeSet attrs) {
      if (attrs != null) {
         // The TypedArray is recycled in finally, so it is released even if reading the colour
         // throws.
         TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.UttoronSplash, 0, 0);

         try {
            this.color = a.getColor(StyleableAttributes.UttoronSplash_color, this.color);
         } finally {
            a.recycle();
         }
      }

      this.paint.setColor(this.color);
      this.paint.setStyle(Style.FILL);
      this.animator.setDuration(1000L);
      // The keyframes are spread evenly over progress: alpha climbs from 50 to 255, and the radius
      // creeps to 0.25 at four sevenths of the way, then jumps by quarters to 1.0.
      this.animator.setValues(PropertyValuesHolder.ofInt("ALPHAVAL", 50, 175, 180, 200, 255), PropertyValuesHolder.ofFloat("RADIUS", 0.0F, 0.1F, 0.15F, 0.2F, 0.25F, 0.5F, 0.75F, 1.0F));
      this.animator.addUpdateListener(new AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            UttoronSplash.this.alpha = (Integer)animation.getAnimatedValue("ALPHAVAL");
            UttoronSplash.this.radius = (Float)animation.getAnimatedValue("RADIUS");
            UttoronSplash.this.revealing = true;
            UttoronSplash.this.invalidate();
         }
      });
   }

    public void startReveal(final Runnable callback) {
      this.setVisibility(View.VISIBLE);
      // Drops the listener from any earlier call so an old callback cannot run; the update
      // listener is kept because update listeners are held separately.
      this.animator.removeAllListeners();
      this.animator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            UttoronSplash.this.revealing = false;
            UttoronSplash.this.finished = true;
            (new Handler()).post(callback);
         }

          @Override
          public void onAnimationStart(Animator animation) {
            UttoronSplash.this.revealing = true;
         }
      });
      this.animator.start();
   }
}
