/*
 * Draws a score dial in the upper part of the view and a progress bar below it, and plays a burst
 * of coloured particles when step-by-step counting first fills the dial. Score state comes in one
 * of two ways. onCellSelected counts hits as cells arrive in rising index order. refreshScore
 * reads the stored score straight from the model. Both turn a percentage into sweepAngle, fraction
 * and the two texts that onDraw renders. setDisplayModel must be called first, because both paths
 * read the minimum score from the model, and both paths may notify the DisplayListener.
 */
package com.talmelio.v2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.res.ids.StringRes;

import app.brabelia.FontProvider;

import app.puzzle.PuzzleScore;

import app.puzzle.util.CommonUtils;

/**
 * Receives onCellSelected calls as a CrossSnapAnswerView cell select listener; all drawing state
 * lives in the fields below and is read by onDraw.
 */
public class UttoronScoreTrackView extends View implements CrossSnapAnswerView.CellSelectListener {
   private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   /**
    * Filled share of the progress bar, percent divided by 100, so 0.25 fills a quarter; the fill
    * and percent text are drawn only while it is above zero.
    */
   private float fraction;
   private RectF arcRect = new RectF();
   private final Rect textBounds = new Rect();
   private PuzzleScore model;
   private UttoronScoreTrackView.DisplayListener listener;
   private ValueAnimator explodeAnimator = new ValueAnimator();
   /**
    * True from the start to the end of explodeAnimator; onDraw draws the burst only then, and
    * onCellSelected will not restart the burst while it is set.
    */
   private boolean exploding;
   private ValueAnimator clueAnimator = new ValueAnimator();
   private int targetScore = 0;
   /**
    * Number of counted cells since the last reset; being a float keeps the percentage division in
    * onCellSelected in floating point.
    */
   private float hits = 0.0F;
   /**
    * Degrees of the dial arc, from 0 to 360; reaching 360 switches the colours, centre text and
    * status text to their complete state.
    */
   private int sweepAngle = 0;
   /**
    * Position of the minimum-score marker on the bar as a share of its width, for example a
    * minimum of 60 gives 0.6.
    */
   private float bonusFraction;
   /**
    * Highest cell index already handled; any call with an index not above it is ignored, so each
    * index counts at most once.
    */
   private int lastIndex = -1;
   private String percentText = "";
   private String bonusText = "";
   private String statusText = "";
   private int percent;
   private int explodeAlpha = 0;
   private float explodeRadius = 0.0F;
   private final int[] colors = new int[]{-16611119, -16738393, -8497214, -15108398, -141259, -1683200, -43230, -1754827, -5552196, -1499549};
   private String minScoreText = "";
   private float clueRadius = 0.0F;
   private int clueAlpha = 0;
   private String label = "";

    public UttoronScoreTrackView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initAnimators(context);
   }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Splits the height by 1.618 twice: for a height of 1000, ch is about 382 (the dial centre)
      // and cr about 236 (its radius).
      float ch = (float)this.getHeight() - (float)this.getHeight() / 1.618F;
      float cr = ch / 1.618F;
      int current;
      // The burst is painted first, so the band, dial and bar drawn afterwards cover it where they
      // overlap; its fill circle's radius is explodeRadius times the view width.
      if (this.exploding) {
         this.paint.setColor(Color.argb(this.explodeAlpha, 255, 249, 196));
         this.paint.setStyle(Style.FILL);
         canvas.drawCircle((float)this.getWidth() / 2.0F, ch, (float)this.getWidth() * this.explodeRadius, this.paint);
         current = this.colors[8 % this.colors.length];
         this.paint.setColor(Color.argb(this.explodeAlpha, Color.red(current), Color.green(current), Color.blue(current)));

         // five rings of particles spreading out from the dial centre
         for(int i = 0; i < 360; i += 15) {
            int particleColor = this.colors[i % this.colors.length];
            this.paint.setColor(Color.argb(this.explodeAlpha, Color.red(particleColor), Color.green(particleColor), Color.blue(particleColor)));
            // Ring k uses a particle radius of 1.618 to the power k: 1, 1.618, 2.618, 4.236 and
            // 6.854 pixels, with the largest on the innermost ring; the 15 degree step places 24
            // particles per ring, and y is subtracted because canvas y grows downward.
            float radius = (float)Math.pow(1.618F, 0.0);
            float cos = (float)Math.cos(Math.toRadians(i));
            float sin = (float)Math.sin(Math.toRadians(i));
            canvas.drawCircle((float)this.getWidth() / 2.0F + cos * (cr * (this.explodeRadius + 1.236F)), ch - sin * (cr * (this.explodeRadius + 1.236F)), radius, this.paint);
            particleColor = this.colors[(i + 5) % this.colors.length];
            this.paint.setColor(Color.argb(this.explodeAlpha, Color.red(particleColor), Color.green(particleColor), Color.blue(particleColor)));
            radius = (float)Math.pow(1.618F, 1.0);
            cos = (float)Math.cos(Math.toRadians(i));
            sin = (float)Math.sin(Math.toRadians(i));
            canvas.drawCircle((float)this.getWidth() / 2.0F + cos * (cr * (this.explodeRadius + 0.618F)), ch - sin * (cr * (this.explodeRadius + 0.618F)), radius, this.paint);
            particleColor = this.colors[(i + 7) % this.colors.length];
            this.paint.setColor(Color.argb(this.explodeAlpha, Color.red(particleColor), Color.green(particleColor), Color.blue(particleColor)));
            radius = (float)Math.pow(1.618F, 2.0);
            cos = (float)Math.cos(Math.toRadians(i));
            sin = (float)Math.sin(Math.toRadians(i));
            canvas.drawCircle((float)this.getWidth() / 2.0F + cos * (cr * (this.explodeRadius + 0.309F)), ch - sin * (cr * (this.explodeRadius + 0.309F)), radius, this.paint);
            particleColor = this.colors[(i + 2) % this.colors.length];
            this.paint.setColor(Color.argb(this.explodeAlpha, Color.red(particleColor), Color.green(particleColor), Color.blue(particleColor)));
            radius = (float)Math.pow(1.618F, 3.0);
            cos = (float)Math.cos(Math.toRadians(i));
            sin = (float)Math.sin(Math.toRadians(i));
            canvas.drawCircle((float)this.getWidth() / 2.0F + cos * (cr * (this.explodeRadius + 0.1545F)), ch - sin * (cr * (this.explodeRadius + 0.1545F)), radius, this.paint);
            particleColor = this.colors[(i + 9) % this.colors.length];
            this.paint.setColor(Color.argb(this.explodeAlpha, Color.red(particleColor), Color.green(particleColor), Color.blue(particleColor)));
            radius = (float)Math.pow(1.618F, 4.0);
            cos = (float)Math.cos(Math.toRadians(i));
            sin = (float)Math.sin(Math.toRadians(i));
            canvas.drawCircle((float)this.getWidth() / 2.0F + cos * (cr * this.explodeRadius), ch - sin * (cr * this.explodeRadius), radius, this.paint);
         }
      }

      // The band runs from the top edge down to the dial centre, so the upper half of the dial
      // sits on it.
      this.paint.setColor(153166113);
      this.paint.setStyle(Style.FILL);
      canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), ch, this.paint);
      current = this.sweepAngle >= 360 ? -1596 : -1;
      this.paint.setColor(current);
      canvas.drawCircle((float)this.getWidth() / 2.0F, ch, cr, this.paint);
      this.paint.setStyle(Style.STROKE);
      // Stroke is a tenth of the dial radius but never under 10 pixels: cr 236 gives 23.6, cr 80
      // gives 10; sw also sets the bar thickness and spacing.
      float sw = cr / 10.0F;
      if (sw < 10.0F) {
         sw = 10.0F;
      }

      this.paint.setStrokeWidth(sw);
      this.paint.setColor(-2039584);
      canvas.drawCircle((float)this.getWidth() / 2.0F, ch, cr, this.paint);
      this.paint.setStyle(Style.FILL);
      this.paint.setColor(this.sweepAngle == 0 ? -2039584 : (this.sweepAngle >= 360 ? -13730510 : -769226));
      // The two factors cancel, so the text size equals cr; measuring one glyph and subtracting
      // exactCenterY from ch centres the text vertically on the dial.
      this.paint.setTextSize(cr * 1.618F / 1.618F);
      this.paint.setTextAlign(Align.CENTER);
      this.paint.getTextBounds("১", 0, 1, this.textBounds);
      String text = this.sweepAngle >= 360 ? this.bonusText : "\u09e6";
      canvas.drawText(text, (float)this.getWidth() / 2.0F, ch - this.textBounds.exactCenterY(), this.paint);
      this.paint.setStyle(Style.STROKE);
      this.arcRect.set((float)this.getWidth() / 2.0F - cr, ch - cr, (float)this.getWidth() / 2.0F + cr, ch + cr);
      this.paint.setColor(this.sweepAngle >= 360 ? -13730510 : -769226);
      // The arc starts at 270 degrees, the top of the circle, and sweeps clockwise; a sweep of 180
      // ends at the bottom.
      canvas.drawArc(this.arcRect, 270.0F, (float)this.sweepAngle, false, this.paint);
      // progress bar below the dial
      float rw = (float)this.getWidth() / 1.618F;
      // The bar is about 0.618 of the width and centred; uy lies one stroke width below the dial,
      // bx midway between uy and the bottom edge, and the bar runs from bx minus sw/2 to bx plus
      // sw.
      float lx = (float)this.getWidth() / 2.0F - rw / 2.0F;
      float uy = ch + cr + sw;
      float bx = uy + ((float)this.getHeight() - uy) / 2.0F;
      this.arcRect.set(lx, bx - sw / 2.0F, lx + rw, bx + sw);
      this.paint.setStyle(Style.FILL);
      this.paint.setColor(-2039584);
      canvas.drawRoundRect(this.arcRect, sw / 2.0F, sw / 2.0F, this.paint);
      // The marker is drawn before the progress fill, so the fill covers it up to the current
      // fraction.
      if (this.bonusFraction != 0.0F) {
         this.paint.setColor(-1596);
         this.arcRect.set(lx, bx - sw / 2.0F, this.bonusFraction * rw + lx, bx + sw);
         canvas.drawRoundRect(this.arcRect, sw / 2.0F, sw / 2.0F, this.paint);
      }

      this.paint.setColor(this.sweepAngle < 360 ? -769226 : -13730510);
      // The band text size is set before the check, so the status text gets it at zero too.
      float seh = (float)this.getHeight() - (bx + sw);
      this.paint.setTextSize(seh * 0.5F);
      // The fill is rw times fraction wide, and the percent text is centred in the strip of height
      // seh below the bar.
      if (this.fraction > 0.0F) {
         this.arcRect.set(lx, bx - sw / 2.0F, rw * this.fraction + lx, bx + sw);
         canvas.drawRoundRect(this.arcRect, sw / 2.0F, sw / 2.0F, this.paint);
         this.paint.setTextAlign(Align.CENTER);
         this.paint.getTextBounds(this.percentText, 0, this.percentText.length(), this.textBounds);
         canvas.drawText(this.percentText, (float)this.getWidth() / 2.0F, bx + sw + seh / 2.0F - this.textBounds.exactCenterY(), this.paint);
      }

      text = this.percentText;
      // bx is reused as the midpoint between uy and the bar's centre line, where the status text
      // is drawn.
      bx = uy + (bx - uy) / 2.0F;
      this.paint.getTextBounds(text, 0, text.length(), this.textBounds);
      canvas.drawText(this.statusText, (float)this.getWidth() / 2.0F, bx - this.textBounds.exactCenterY(), this.paint);
   }

    public void setDisplayListener(UttoronScoreTrackView.DisplayListener listener) {
      this.listener = listener;
   }

    /**
     * Must run before onCellSelected or refreshScore, which divide by the minimum score; both
     * texts are localized numbers used later in the status text and centre text.
     */
    public void setDisplayModel(PuzzleScore model) {
      this.model = model;
      this.bonusFraction = model.getMinScore() / 100.0F;
      this.bonusText = CommonUtils.getInstance().localizeInt(model.getBonus(), this.getContext());
      this.minScoreText = CommonUtils.getInstance().localizeInt(model.getMinScore(), this.getContext());
   }

    public void setTargetScore(int score) {
      this.targetScore = score;
   }

    // Counts the score up again from zero as the board's reveal steps come in.
    public void startScoreAnimation() {
      // percentText and statusText are not cleared here; percentText is hidden while fraction is
      // zero, and statusText keeps its old value until the next handled cell.
      this.hits = 0;
      this.lastIndex = -1;
      this.sweepAngle = 0;
      this.fraction = 0;
      this.invalidate();
   }

    private void initAnimators(Context context) {
      Typeface type = FontProvider.getInstance().getBoldTypeface(context);
      this.paint.setTypeface(type);
      // Copies both animated values into fields that onDraw reads, then requests a redraw on every
      // frame.
      this.explodeAnimator.addUpdateListener(new AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            UttoronScoreTrackView.this.explodeAlpha = (Integer)animation.getAnimatedValue("EXPLODE_ALPHA");
            UttoronScoreTrackView.this.explodeRadius = (Float)animation.getAnimatedValue("EXPLODE_RAD");
            UttoronScoreTrackView.this.invalidate();
         }
      });
      this.explodeAnimator.setDuration(3000L);
      // Over 3 seconds the alpha rises from 0 to 225 at the midpoint and falls back to 0 while the
      // radius factor grows from 0 to 2.
      this.explodeAnimator.setValues(PropertyValuesHolder.ofInt("EXPLODE_ALPHA", 0, 225, 0), PropertyValuesHolder.ofFloat("EXPLODE_RAD", 0.0F, 2.0F));
      this.explodeAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            UttoronScoreTrackView.this.exploding = false;
         }

          @Override
          public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            UttoronScoreTrackView.this.exploding = true;
            // Redraw at once so the first frame already includes the burst.
            UttoronScoreTrackView.this.invalidate();
         }
      });
      this.clueAnimator.setDuration(1618L);
      // The pulse repeats until it is cancelled or ended.
      this.clueAnimator.setRepeatCount(ValueAnimator.INFINITE);
      this.clueAnimator.addUpdateListener(new AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            UttoronScoreTrackView.this.clueRadius = (Float)animation.getAnimatedValue("CLUE_RAD");
            UttoronScoreTrackView.this.clueAlpha = (Integer)animation.getAnimatedValue("CLUE_ALPH");
            UttoronScoreTrackView.this.invalidate();
         }
      });
      this.clueAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            UttoronScoreTrackView.this.clueAlpha = 0;
            UttoronScoreTrackView.this.clueRadius = 1.0F;
         }
      });
      // Each pulse grows the radius factor from 1 to 1.618 while alpha goes 100, 150, then 0; the
      // end listener resets both.
      this.clueAnimator.setValues(PropertyValuesHolder.ofFloat("CLUE_RAD", 1.0F, 1.618F), PropertyValuesHolder.ofInt("CLUE_ALPH", 100, 150, 0));
      this.label = context.getString(StringRes.score_track_label);
   }

    @Override
    public void onCellSelected(int answerIndex) {
      // Handles the index only when the model and its display data exist and the index is below 64
      // and above lastIndex.
      if (this.model != null && this.model.getDisplayData() != null && answerIndex < 64 && answerIndex > this.lastIndex) {
         int answer = this.model.getDisplayData()[answerIndex];
         // A cell counts when its display value is 30 or its index, as a string, is in the safe
         // cells.
         if (answer == 30 || this.model.getSafeCells() != null && this.model.getSafeCells().contains(String.valueOf(answerIndex))) {
            ++this.hits;
         }

         // The percentage is truncated: with size 20 and 5 hits p is 25, and with a minimum of 50
         // r is 0.5, giving a 180 degree sweep and fraction 0.25; at 10 hits p is 50, r is 1, the
         // sweep reaches 360 and the burst starts.
         int p = (int)(this.hits / (float)this.model.getSize() * 100.0F);
         // A minimum of 0 with p above 0 gives infinity, which the clamp turns into a full dial.
         float r = (float)p / (float)this.model.getMinScore();
         if (r > 1.0F) {
            r = 1.0F;
         }

         this.sweepAngle = (int)(r * 360.0F);
         this.fraction = (float)p / 100.0F;
         this.percent = p;
         this.percentText = CommonUtils.getInstance().localizeInt(p, this.getContext()) + "/১০০";
         this.statusText = this.sweepAngle >= 360 ? "\u09aa\u09cd\u09b0\u09be\u09aa\u09cd\u09a4 \u09ac\u09cb\u09a8\u09be\u09b8 \u09b8\u09cd\u0995\u09cb\u09b0 - " + this.bonusText : "\u09aa\u09cd\u09b0\u09df\u09cb\u099c\u09a8\u09c0\u09df \u09b8\u09cd\u0995\u09cb\u09b0 - " + this.minScoreText;
         if (this.sweepAngle >= 360 && !this.exploding) {
            this.explodeAnimator.start();
         }

         this.invalidate();
         // Updated only after a handled index, so ignored calls leave it unchanged.
         this.lastIndex = answerIndex;
      }

      // This check sits outside the guard, so once lastIndex reaches 63 every later call notifies
      // again, even ignored ones.
      if (this.lastIndex >= 63) {
         this.notifyListener();
      }

   }

    public void refreshScore() {
      if (this.model != null) {
         // Same mapping as onCellSelected but from the stored score: score 45 with minimum 60
         // gives 0.75 and a 270 degree sweep.
         float r = (float)this.model.getScore() / this.model.getMinScore();
         if (r > 1.0F) {
            r = 1.0F;
         }

         this.sweepAngle = (int)(r * 360.0F);
         this.fraction = this.model.getScore() / 100.0F;
         this.percent = this.model.getScore();
         this.percentText = CommonUtils.getInstance().localizeInt(this.model.getScore(), this.getContext()) + "/১০০";
         this.statusText = this.sweepAngle >= 360 ? "\u09aa\u09cd\u09b0\u09be\u09aa\u09cd\u09a4 \u09ac\u09cb\u09a8\u09be\u09b8 \u09b8\u09cd\u0995\u09cb\u09b0 - " + this.bonusText : "\u09aa\u09cd\u09b0\u09df\u09cb\u099c\u09a8\u09c0\u09df \u09b8\u09cd\u0995\u09cb\u09b0 - " + this.minScoreText;
         this.invalidate();
         // Notifies whenever a model is set and never starts the burst.
         this.notifyListener();
      }
   }

    private void notifyListener() {
      if (this.listener != null) {
         this.listener.onScoreComplete();
      }

   }

    public interface DisplayListener {
       void onScoreComplete();
   }
}
