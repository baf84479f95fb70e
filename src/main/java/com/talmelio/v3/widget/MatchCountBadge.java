/*
 * Draws a count badge: a tinted icon above centered text, optionally over a translucent rounded
 * backdrop. Callers supply the count, text, color and icon through setters; the ForCount helpers
 * map a count to a tier color, string resource and icon, and their results reach the drawing only
 * through those setters. onDraw skips counts of 100 or less, shrinks the text until a fixed sample
 * string fits 80% of the width, then splits the remaining height between icon and gaps. The Paint,
 * RectF, Rect and Path are allocated once and reused on every draw.
 */
package com.talmelio.v3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.brabelia.FontProvider;
import app.res.ids.CellDrawables;
import app.res.ids.StringRes;
import app.res.ids.StyleableAttributes;

public final class MatchCountBadge extends View {

    private String badgeCountText = "";
    private String measureText;
    private int badgeCount;
    /**
     * The three tier colors are fixed in the constructor and reused by badgeColorForCount for
     * several count bands.
     */
    private final int highTierColor;
    private final int midTierColor;
    private final int lowTierColor;
    private int badgeColor;

    /**
     * Translucent white fill for the topper backdrop.
     */
    private final int overlayColor;
    /**
     * Checks thresholds from the highest down and returns the first band the count exceeds; the
     * colors cycle high, mid, low in three groups, so 2500, 1200 and 400 all give highTierColor,
     * exactly 2100 gives midTierColor, and 100 or less gives 0, which is fully transparent.
     */
    public final int badgeColorForCount(int count) {
        if (count > 2100) {
            return highTierColor;
        } if (count > 1800) {
            return midTierColor;
        } if (count > 1500) {
            return lowTierColor;
        } if (count > 1000) {
            return highTierColor;
        } if (count > 700) {
            return midTierColor;
        } if (count > 500) {
            return lowTierColor;
        } if (count > 300) {
            return highTierColor;
        } if (count > 200) {
            return midTierColor;
        } if (count > 100) {
            return lowTierColor;
        } {
            return 0;
        }
    }
    /**
     * Uses the same strict thresholds as badgeColorForCount, each band with its own string
     * resource; 100 or less returns an empty string.
     */
    public final String badgeTextForCount(int count) {
        if (count > 2100) {
            return getContext().getString(StringRes.badge_over_2100);
        } if (count > 1800) {
            return getContext().getString(StringRes.badge_over_1800);
        } if (count > 1500) {
            return getContext().getString(StringRes.badge_over_1500);
        } if (count > 1000) {
            return getContext().getString(StringRes.badge_over_1000);
        } if (count > 700) {
            return getContext().getString(StringRes.badge_over_700);
        } if (count > 500) {
            return getContext().getString(StringRes.badge_over_500);
        } if (count > 300) {
            return getContext().getString(StringRes.badge_over_300);
        } if (count > 200) {
            return getContext().getString(StringRes.badge_over_200);
        } if (count > 100) {
            return getContext().getString(StringRes.badge_over_100);
        } {
            return "";
        }
    }
    /**
     * Groups the same bands into three icons: above 1500 gives high, above 500 gives mid, and
     * anything else, including zero and negatives, gives low.
     */
    public final int badgeIconForCount(int count) {
        if (count > 2100) {
            return CellDrawables.badge_high;
        } if (count > 1800) {
            return CellDrawables.badge_high;
        } if (count > 1500) {
            return CellDrawables.badge_high;
        } if (count > 1000) {
            return CellDrawables.badge_mid;
        } if (count > 700) {
            return CellDrawables.badge_mid;
        } if (count > 500) {
            return CellDrawables.badge_mid;
        } if (count > 300) {
            return CellDrawables.badge_low;
        } if (count > 200) {
            return CellDrawables.badge_low;
        } if (count > 100) {
            return CellDrawables.badge_low;
        } {
        return CellDrawables.badge_low;
    }
    }
    /**
     * Drawable resource id looked up in onDraw; starts as badge_low.
     */
    private int badgeIcon;
    private Paint paint;
    private RectF rectF;
    private Rect bounds;
    private Path path;
    private boolean forTopper;
    private String badgeId;

    /**
     * Reads only forTopper, defaulting to false, and sets the bold typeface, so the paint must
     * already exist.
     */
    private void applyAttributes(Context context, AttributeSet attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attr, StyleableAttributes.MatchCountBadge,  0,  0);
        try {
            forTopper = a.getBoolean(StyleableAttributes.MatchCountBadge_forTopper, false);
        } finally {
            a.recycle();
        }
        paint.setTypeface(FontProvider.getInstance().getBoldTypeface(context));
    }

    public MatchCountBadge(Context context, AttributeSet attr) {
        super(context, attr);
        badgeIcon = CellDrawables.badge_low;
        highTierColor = 0xFFE65100;
        midTierColor = 0xFF7B1FA2;
        lowTierColor = 0xFF3F51B5;
        overlayColor = 0x32FFFFFF;
        badgeId = "";
        // Fixed sample string used only to size the text, so the size does not depend on the
        // current count text.
        measureText = "\u09e9\u09e9\u09e9\u09e9+";
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF();
        bounds = new Rect();
        path = new Path();
        applyAttributes(context, attr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Matches the helpers, which return empty text and a zero color for this range.
        if (badgeCount <= 100) {
            return;
        }
        float ratio = 0.618f;
        float descentPlusAscent;
        // Starts above the view height (height / 0.618, so 100px gives about 161.8) and lets the
        // loop shrink it.
        float textSize = getHeight() / ratio;
        paint.setTextSize(textSize);
        paint.getTextBounds(measureText, 0, measureText.length(), bounds);
        // Each pass cuts the size by 10% and measures again; 161.8 becomes 145.6, then 131.1.
        while (bounds.width() > getWidth() * 0.8) {
            textSize *= 0.9f;
            paint.setTextSize(textSize);
            paint.getTextBounds(measureText, 0, measureText.length(), bounds);
        }
        float scale = 0.75f;
        // The icon takes 75% of the height left after the text, and the other 25% is split into
        // two equal gaps; height 100 and textSize 60 give drawableSize 30 and gapHeight 5.
        int drawableSize = (int) ((getHeight() - textSize) * scale);
        float gapHeight = (getHeight() - textSize - drawableSize) / 2;
        // Draw the overlay behind the badge
        if (forTopper) {
            // Reset so the path holds only this frame's shapes rather than piling up across draws.
            path.reset();
            // The rounded rectangle spans from one gap above the text to the bottom, with corners
            // a quarter of the width; the circle around the center has radius width / 2.25, and
            // both are filled in the overlay color.
            rectF.set(0, getHeight() - gapHeight - textSize, getWidth(), getHeight());
            path.addRoundRect(rectF, getWidth() / 4, getWidth() / 4, Path.Direction.CW);
            path.addCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.25),
                    Path.Direction.CW);
            paint.setColor(overlayColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        }
        // Now the text
        paint.setColor(badgeColor);
        // Looked up on every draw, so a new badgeIcon takes effect on the next frame; mutate()
        // keeps the tint from spreading to other users of the resource.
        Drawable drawable = ContextCompat.getDrawable(getContext(), badgeIcon);
        paint.setTextAlign(Paint.Align.CENTER);
        if (drawable != null) {
            drawable = drawable.mutate();
            // The icon is centered horizontally and starts one gap below the top; width 80 and
            // drawableSize 30 give left 25 and right 55.
            int centerX = getWidth() / 2;
            int halfSize = drawableSize / 2;
            int left = centerX - halfSize;
            int right = getWidth() / 2 + halfSize;
            drawable.setBounds(left, (int) gapHeight, right, (int) (drawableSize + gapHeight));
            DrawableCompat.setTint(drawable,  badgeColor);
            if (drawable.isVisible()) {
                drawable.draw(canvas);
            }
            // With an icon, the text baseline sits one gap above the bottom edge.
            canvas.drawText(badgeCountText, getWidth()/2, getHeight() - gapHeight, paint);
        } else {
            // Without an icon, the text is centered vertically instead, using the ascent and
            // descent offset.
            descentPlusAscent = paint.descent() + paint.ascent();
            float y = (getHeight() / 2) - (descentPlusAscent / 2);
            canvas.drawText(badgeCountText, getWidth()/2, y, paint);
        }
    }

    public int getBadgeColor() {
        return badgeColor;
    }

    public void setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getBadgeCountText() {
        return badgeCountText;
    }

    public void setBadgeCountText(String badgeCountText) {
        this.badgeCountText = badgeCountText;
    }

    public int getBadgeIcon() {
        return badgeIcon;
    }

    public void setBadgeIcon(int badgeIcon) {
        this.badgeIcon = badgeIcon;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public boolean getForTopper() {
        return forTopper;
    }

    public void setForTopper(boolean forTopper) {
        this.forTopper = forTopper;
    }

    public String getBadgeId() {
        return badgeId;
    }

    /**
     * A String overload kept apart from View.setId(int); it stores badgeId and leaves the view's
     * numeric id unchanged.
     */
    public void setId(String badgeId) {
        this.badgeId = badgeId;
    }

    public String getMeasureText() {
        return measureText;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    public RectF getRectF() {
        return rectF;
    }

    /**
     * onDraw overwrites this rectangle on every topper draw.
     */
    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }
}
