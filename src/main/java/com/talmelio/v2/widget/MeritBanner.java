/*
 * Draws a white banner that fills the view except for a trapezoid cut down from the top edge, with
 * accent-colored shapes placed at the cut's lower corners. Style attributes supply the accent
 * color, and the constructor converts two dp insets to pixels. onDraw picks the shape from mode:
 * the default uses the small inset and two shaded folds, while 1024 uses the large inset with two
 * plain tails and two shaded joints. setMode accepts only those two values.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.res.ids.StyleableAttributes;

import app.puzzle.util.CommonUtils;

public class MeritBanner extends View {

    /**
     * Stays 0, fully transparent, when the view is inflated without attributes; with attributes,
     * an unset value falls back to 0x21212121.
     */
    private int accentColor;


    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF bounds = new RectF();


    private Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    private Path path = new Path();

    private float scale = 1f;

    private String label = "";

    /**
     * 2048 selects drawDefaultBanner and 1024 selects drawAltBanner; onDraw sends anything other
     * than 1024 to the default.
     */
    private int mode = 2048;

    /**
     * Set from smallInset or largeInset at the start of each draw, so the shape drawn last decides
     * its value.
     */
    private float inset;
    private float smallInset;
    private float largeInset;


    private void drawDefaultBanner(Canvas canvas){
        inset = smallInset;
        // Height of the bottom strip: height / 2.5 / 1.618. Example: a height of 200 px gives 80 /
        // 1.618 ≈ 49.4, so the cut reaches down to y ≈ 150.6.
        float smallHeight = (getHeight()/2.5f)/1.618f;
        //main canvas
        path.reset();
        // The outline runs along the top to inset, slopes in to 2 * inset at the strip top,
        // crosses to the mirrored point and climbs back up, then goes around the right and bottom
        // edges. Filled white, it covers everything except a trapezoid cut from the top.
        path.moveTo(0f,0f);
        path.lineTo(inset,0f);
        path.lineTo(inset*2f,getHeight()-smallHeight);
        path.lineTo(getWidth()-(inset*2f),getHeight()-smallHeight);
        path.lineTo(getWidth()-inset,0f);
        path.lineTo(getWidth(),0f);
        path.lineTo(getWidth(),getHeight());
        path.lineTo(0,getHeight());
        path.close();
        fillPaint.setColor(0xFFFFFFFF);
        canvas.drawPath(path,fillPaint);
        //left background
        path.reset();
        path.moveTo(inset*2f,getHeight()-smallHeight);
        path.lineTo(getWidth()/4f,getHeight()-(smallHeight/2f));
        path.lineTo(getWidth()/4.25f,getHeight()-smallHeight);
        path.close();
        // Each fold is filled twice: first with accent, then with a translucent dark layer that
        // shades it; swapping the order would cover the shade with plain accent.
        fillPaint.setColor(accentColor);
        canvas.drawPath(path,fillPaint);
        fillPaint.setColor(0x75212121);
        canvas.drawPath(path,fillPaint);
        //right background
        path.reset();
        path.moveTo(getWidth()-(inset*2f),getHeight()-smallHeight);
        // The right fold uses width / 3, width / 3.25 and a height step of smallHeight / 3, so it
        // is not a mirror of the left fold.
        path.lineTo(getWidth()-(getWidth()/3f),getHeight()-(smallHeight/3f));
        path.lineTo(getWidth()-(getWidth()/3.25f),getHeight()-smallHeight);
        path.close();
        fillPaint.setColor(accentColor);
        canvas.drawPath(path,fillPaint);
        fillPaint.setColor(0x75212121);
        canvas.drawPath(path,fillPaint);
    }


    private void drawAltBanner(Canvas canvas){
        inset = largeInset;
        float smallHeight = (getHeight()/2.5f)/1.618f;
        //background
        path.reset();
        path.moveTo(0f,0f);
        path.lineTo(inset,0f);
        path.lineTo(inset*2f,getHeight()-smallHeight);
        path.lineTo(getWidth()-(inset*2f),getHeight()-smallHeight);
        path.lineTo(getWidth()-inset,0f);
        path.lineTo(getWidth(),0f);
        path.lineTo(getWidth(),getHeight());
        path.lineTo(0,getHeight());
        path.close();
        fillPaint.setColor(0xFFFFFFFF);
        canvas.drawPath(path,fillPaint);
        //left tail
        path.reset();
        // The tails are plain accent quads; each joint drawn after its tail shares the edge from
        // (width / 3, height - smallHeight / 3) to (width / 3.25, height - smallHeight).
        path.moveTo(getWidth()/3f,getHeight()-(smallHeight/3f));
        path.lineTo(getWidth()/6f,getHeight()-(smallHeight/3.5f));
        path.lineTo(getWidth()/5f,getHeight()-smallHeight);
        path.lineTo(getWidth()/3.25f,getHeight()-smallHeight);
        path.close();
        fillPaint.setColor(accentColor);
        canvas.drawPath(path,fillPaint);
        //left joint
        path.reset();
        path.moveTo(inset*2f,getHeight()-smallHeight);
        path.lineTo(getWidth()/3f,getHeight()-(smallHeight/3f));
        path.lineTo(getWidth()/3.25f,getHeight()-smallHeight);
        path.close();
        fillPaint.setColor(accentColor);
        canvas.drawPath(path,fillPaint);
        fillPaint.setColor(0x75212121);
        canvas.drawPath(path,fillPaint);
        //right tail
        path.reset();
        // Mirror of the left tail: each x becomes the width minus the left x.
        path.moveTo(getWidth()-(getWidth()/3f),getHeight()-(smallHeight/3f));
        path.lineTo(getWidth()-(getWidth()/6f),getHeight()-(smallHeight/3.5f));
        path.lineTo(getWidth()-(getWidth()/5f),getHeight()-smallHeight);
        path.lineTo(getWidth()-(getWidth()/3.25f),getHeight()-smallHeight);
        path.close();
        fillPaint.setColor(accentColor);
        canvas.drawPath(path,fillPaint);
        //right joint
        path.reset();
        path.moveTo(getWidth()-(inset*2f),getHeight()-smallHeight);
        path.lineTo(getWidth()-(getWidth()/3f),getHeight()-(smallHeight/3f));
        path.lineTo(getWidth()-(getWidth()/3.25f),getHeight()-smallHeight);
        path.close();
        fillPaint.setColor(accentColor);
        canvas.drawPath(path,fillPaint);
        fillPaint.setColor(0x75212121);
        canvas.drawPath(path,fillPaint);
    }

    public MeritBanner(Context context, AttributeSet attrs){
        super(context,attrs);

        loadAttributes(context,attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs){
        if(attrs!=null){
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.MeritBanner,0x00,0x00);
            try{
                accentColor = attributes.getColor(StyleableAttributes.MeritBanner_accentColor,0x21212121);
            }finally{
                attributes.recycle();
            }
        }

        // The pixel sizes depend on screen density; both are fixed here, and each draw picks one
        // of them.
        smallInset = CommonUtils.dpToPx(context.getResources(),12);
        largeInset = CommonUtils.dpToPx(getContext().getResources(),15);
    }

    public int getMode() {
        return mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mode==1024){
            drawAltBanner(canvas);
        }else{
            drawDefaultBanner(canvas);
        }
    }

    public void setMode(int mode) {
        // Any other value is ignored and the current mode is kept; nothing here calls invalidate,
        // so a change shows on the next redraw.
        if(mode==2048||mode==1024){
            this.mode = mode;
        }
    }


}
