/*
 * Draws a logo of square cells, each carrying one syllable of a localized string, centered in the
 * view. The constructor reads optional style attributes for scale and colors, sets up three paints
 * from them, and splits the string resource into syllables. onDraw then lays the cells out around
 * the view's center with those paints and labels. Nothing is drawn unless the split yields exactly
 * four syllables.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import bangla.text.BanglaTextHelper;

import app.res.ids.StringRes;
import app.res.ids.StyleableAttributes;

import java.util.ArrayList;
import java.util.List;

public class LogoView extends View {

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();

    private Paint textPaint = new Paint();

    /**
     * Divisor applied to the smaller view dimension to get the cell size; a larger value draws a
     * smaller logo.
     */
    private float scale = 4f;

    private int fillColor = 0xFF616161;
    private int strokeColor = 0xFFFFFFFF;
    private int textColor = 0xFFFFFFFF;

    private List<String> labels = new ArrayList<>();

    private void drawLogo(Canvas canvas){
        // Cell size is the smaller of width and height divided by scale. Example: 400 x 200 with
        // scale 4 gives min(100, 50) = 50, center (200, 100), xs 150, xe 250, ys 75 and ye 125.
        float u = getWidth()/scale;
        float logoSize = u;
        if(getHeight()/scale<u){
            logoSize = getHeight()/scale;
        }
        float anchorX = getWidth()/2f;
        float anchorY = getHeight()/2f;
        float xs = anchorX-logoSize;
        float xe = anchorX+logoSize;
        float ys = anchorY-(logoSize/2f);
        float ye = anchorY+(logoSize/2f);
        // Text is half a cell tall; with center alignment, a cell's left edge plus tsize is its
        // horizontal middle. stemY lifts the baseline above the cell bottom, by (50 - 25) / 1.5 ≈
        // 16.7 in the example.
        float tsize = logoSize/2f;
        textPaint.setTextSize(tsize);
        float stemY = (logoSize-tsize)/1.5f;
        if(labels.size()==4){
            // Filled shapes get the fill first and the stroke second, so the outline is painted
            // over the fill.
            canvas.drawRect(xs-logoSize, ys, xe, ye, fillPaint);
            canvas.drawRect(xs-logoSize, ys, xe, ye, strokePaint);
            canvas.drawText(labels.get(0), xs-logoSize+tsize, ye-stemY, textPaint);

            canvas.drawRect(xs, ys, anchorX, ye, strokePaint);
            canvas.drawText(labels.get(1), xs+tsize, ye-stemY, textPaint);

            canvas.drawRect(xs, ys-logoSize, anchorX, ys, fillPaint);
            canvas.drawRect(xs, ys-logoSize, anchorX, ys, strokePaint);
            canvas.drawText(labels.get(0), xs+tsize, ys-stemY, textPaint);

            canvas.drawRect(anchorX, ys, xe, ye, strokePaint);
            canvas.drawText(labels.get(2), anchorX+tsize, ye-stemY, textPaint);

            canvas.drawRect(anchorX, ye, xe, ye+logoSize, fillPaint);
            canvas.drawRect(anchorX, ye, xe, ye+logoSize, strokePaint);
            canvas.drawText(labels.get(3), anchorX+tsize, ye+logoSize-stemY, textPaint);

            canvas.drawRect(xe, ys, xe+logoSize, ye, fillPaint);
            canvas.drawRect(xe, ys, xe+logoSize, ye, strokePaint);
            canvas.drawText(labels.get(3), xe+tsize, ye-stemY, textPaint);
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs){
        if(attrs!=null){
            // Any attribute not set keeps its field default, and the array is recycled in finally
            // even if a read throws.
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.LogoView,0x00,0x00);
            try{
                scale = attributes.getFloat(StyleableAttributes.LogoView_scale,scale);
                fillColor = attributes.getColor(StyleableAttributes.LogoView_fillColor,fillColor);
                textColor = attributes.getColor(StyleableAttributes.LogoView_textColor,textColor);
                strokeColor = attributes.getColor(StyleableAttributes.LogoView_strokeColor,strokeColor);
            }finally {
                attributes.recycle();
            }
        }
        // The paints are set up after the attributes are read so they pick up the loaded colors.
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);

        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The number of syllables decides whether drawLogo draws anything.
        labels = BanglaTextHelper.getInstance().splitSyllables(context.getString(StringRes.logo_text));
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context,attrs);

        loadAttributes(context,attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLogo(canvas);
    }
}
