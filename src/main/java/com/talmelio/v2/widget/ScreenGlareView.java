/*
 * Paints a translucent white glare, a slanted quadrilateral along the left side of the view shaded
 * by a vertical gradient.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ScreenGlareView extends View {

    private Path glarePath = new Path();
    private Paint glarePaint = new Paint();

    private LinearGradient gradient;

    private void initPaint(Context context){
        glarePaint.setStyle(Paint.Style.FILL);
        glarePaint.setColor(0x96FFFFFF);
    }

    public ScreenGlareView(Context context, AttributeSet attrs){
        super(context,attrs);

        initPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The top edge runs to width / 1.618 and the bottom edge to the remaining width. Example:
        // a width of 300 gives about 185.4 on top and 114.6 at the bottom, so the right side
        // slants inward.
        float topLeftOffset = getWidth()/1.618f;
        float botLeftOffset = getWidth()-topLeftOffset;
        float boxHeight = getHeight();
        glarePath.reset();
        glarePath.moveTo(0f,0f);
        glarePath.lineTo(topLeftOffset,0f);
        glarePath.lineTo(botLeftOffset,boxHeight);
        glarePath.lineTo(0f,boxHeight);
        glarePath.close();
        // The gradient spans from 0 to the height at first draw and is reused afterward; the
        // shader replaces the paint's RGB, while the paint's alpha still scales it.
        if(gradient==null) {
            gradient = new LinearGradient(0, 0, 0, boxHeight, 0x24FFFFFF, 0x96FFFFFF, Shader.TileMode.MIRROR);
        }
        glarePaint.setShader(gradient);
        canvas.drawPath(glarePath,glarePaint);
    }
}
