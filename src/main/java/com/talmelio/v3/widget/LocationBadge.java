/*
 * Draws one line of place text in a custom view, either centered with a shadow or left-aligned
 * after a tinted location icon. The constructor sets the default color and shadow radius, then
 * applyAttributes overrides them from XML and puts a fixed text height and a regular typeface on
 * the shared Paint. onDraw joins the primary and secondary place with a dash and centers the text
 * vertically. Setters store values without calling invalidate, so changes show on the next draw.
 */
package com.talmelio.v3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.brabelia.FontProvider;
import app.puzzle.util.CommonUtils;
import app.res.ids.CellDrawables;
import app.res.ids.StyleableAttributes;

import text.StringUtils;

/**
 * A location badge.
 */
public final class LocationBadge extends View {
    private int locationColor;
    private Paint paint;
    private float shadowRadius;
    private int shadowColor;
    private boolean centered;
    private String primaryPlace, secondaryPlace;
    private float textHeight;
    private boolean available;

    /**
     * Reads the LocationBadge attributes, using the current field values as fallbacks, so it must
     * run after the constructor sets them; shadowColor has no preset and stays 0 when its
     * attribute is absent.
     */
    private void applyAttributes(Context context, AttributeSet attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attr, StyleableAttributes.LocationBadge, 0, 0);
        try {
            locationColor = a.getColor(StyleableAttributes.LocationBadge_locationColor, locationColor);
            centered = a.getBoolean(StyleableAttributes.LocationBadge_centered, centered);
            shadowColor = a.getColor(StyleableAttributes.LocationBadge_shadowColor, shadowColor);
            shadowRadius = a.getFloat(StyleableAttributes.LocationBadge_shadowRadius, shadowRadius);
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            a.recycle();
        }
        // The same pixel value is the text size and the side of the square icon in onDraw.
        textHeight = CommonUtils.dpToPx(context.getResources(), 12);
        // The paint must already exist here, which is why the constructor creates it before
        // calling this method.
        paint.setTypeface(FontProvider.getInstance().getRegularTypeface(context));
    }

    public LocationBadge(Context context, AttributeSet attr) {
        super(context, attr);
        // Empty places make onDraw return early until setPrimaryPlace supplies text.
        primaryPlace = secondaryPlace = "";
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        locationColor = 0xFF9E9E9E;
        shadowRadius = 4;
        // Must come last: it reads the defaults above and configures the paint.
        applyAttributes(context, attr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String place;
        // Nothing is drawn without a primary place, even if a secondary place is set.
        if (StringUtils.isBlank(primaryPlace) || primaryPlace.isEmpty()) {
            return;
        }
        // Combine places
        if(!StringUtils.isBlank(secondaryPlace)) {
            // For example "A" and "B" become "A - B"; a blank secondary leaves the primary on its
            // own.
            place = primaryPlace + " - " + secondaryPlace;
        } else {
            place = primaryPlace;
        }
        float x;
        paint.setTextSize(textHeight);
        // Ascent is negative, so subtracting half of descent plus ascent puts the baseline below
        // the middle and centers the glyphs; getHeight() / 2 is integer division, so a height of
        // 41 gives 20.
        float y = (getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2);
        paint.setColor(locationColor);
        if (centered) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            x = getWidth() / 2;
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), CellDrawables.location_icon);
            if (drawable == null) {
                return;
            }
            // mutate() keeps the tint below from changing other users of the same drawable
            // resource.
            drawable = drawable.mutate();
            // The icon is a textHeight square, vertically centered; a height of 48 and textHeight
            // of 24 give top 12 and bottom 36.
            float topBound = (getHeight() / 2) - textHeight / 2;
            drawable.setBounds(0, (int) topBound, (int) textHeight,
                    (int) (topBound + textHeight));
            DrawableCompat.setTint(drawable,  locationColor);
            drawable.draw(canvas);
            paint.setTextAlign(Paint.Align.LEFT);
            // Text starts a quarter of textHeight past the icon's right edge; with textHeight 24
            // that is x = 30.
            x = textHeight + textHeight / 4;
        }
        canvas.drawText(place, x, y, paint);
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getLocationColor() {
        return locationColor;
    }

    public void setLocationColor(int locationColor) {
        this.locationColor = locationColor;
    }

    public Paint getPaint() {
        return paint;
    }

    public String getPrimaryPlace() {
        return primaryPlace;
    }

    public void setPrimaryPlace(String primaryPlace) {
        this.primaryPlace = primaryPlace;
    }

    public String getSecondaryPlace() {
        return secondaryPlace;
    }

    public void setSecondaryPlace(String secondaryPlace) {
        this.secondaryPlace = secondaryPlace;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getTextHeight() {
        return textHeight;
    }

    /**
     * Also resizes the icon, because onDraw uses this value for its bounds.
     */
    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }
}
