/*
 * Custom-drawn cell whose onDraw first lays an optional protection overlay, then draws either a
 * magnifier icon while searching or the current text, centred and sized from the view height.
 * Every setter that changes what is drawn invalidates, except setTextColor, which takes effect
 * only at the next redraw. Both overlays share one stroke paint and one path, so each drawing
 * routine sets its own style, colour and stroke width.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.brabelia.FontProvider;

/**
 * A single cell that draws its text centered, or a protection pattern / search icon.
 */
public class CrossCellTextView extends View {

    private int textColor;
    private float textSize = -1;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private boolean protectionOn = false;
    private boolean searching = false;
    private Path path = new Path();

    public CrossCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context);
    }

    private final String label = "জ্জ্বীং";


    public CrossCellTextView(Context context) {
        super(context);
        initTypeface(context);
    }

    public boolean isProtectionOn() {
        return protectionOn;
    }

    public void setProtectionOn(boolean protectionOn) {
        this.protectionOn = protectionOn;
        invalidate();
    }

    private void initTypeface(Context context) {
        FontProvider fontProvider = FontProvider.getInstance();
        Typeface typeface = fontProvider.getRegularTypeface(context);
        textPaint.setTypeface(typeface);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextWithColor(int textColor, String text) {
        this.textColor = textColor;
        this.text = text;
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Protection is drawn before the text or icon, so it sits underneath them.
        if (protectionOn) {
            drawProtection(canvas);
        }

        //we have to draw the text in the center of canvas
        int width = getWidth(), height = getHeight();

        if (searching) {
            drawSearching(canvas, width, height);
        } else {
            // alright we have to find out the middle of the box
            textPaint.setTextSize(height / 2.75f);
            textPaint.setColor(textColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);

            int x = width / 2;
            // Text size is a fixed fraction of the height, so a height of 110 gives 40. Ascent is
            // negative, so subtracting the mean of descent and ascent moves the baseline down and
            // centres the glyphs. With ascent -37 and descent 9, the baseline is 55 + 14 = 69.
            int y = (int) ((height / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
            canvas.drawText(TextUtils.isEmpty(text) ? "" : text, x, y, textPaint);
        }
    }

    private void drawProtection(Canvas canvas) {
        // Stroke width is reset here because drawSearching changes it on the same shared paint.
        strokePaint.setStrokeWidth(2);
        float padding = getWidth() / 4f / 8f;
        // The inset is a thirty-second of the width with a floor of 8 px. Width 320 gives 10;
        // width 160 gives 5, which is raised to 8.
        padding = padding < 8 ? 8 : padding;

        strokePaint.setStyle(Paint.Style.FILL);

        path.reset();
        // Going top-left, bottom-right, bottom-left, top-right traces two triangles that meet at
        // the centre, filled very faintly.
        path.moveTo(padding, padding);
        path.lineTo(getWidth() - padding, getHeight() - padding);
        path.lineTo(padding, getHeight() - padding);
        path.lineTo(getWidth() - padding, padding);
        path.close();
        strokePaint.setColor(0x12212121);
        canvas.drawPath(path, strokePaint);

        // layered outlines, fading outwards-in
        strokePaint.setColor(0x64212121);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(padding, padding, getWidth() - padding, getHeight() - padding, strokePaint);

        strokePaint.setColor(0x32212121);
        canvas.drawRect(padding + 1, padding + 1, getWidth() - padding - 1, getHeight() - padding - 1, strokePaint);

        strokePaint.setColor(0x16212121);
        canvas.drawRect(padding + 2, padding + 2, getWidth() - padding - 2, getHeight() - padding - 2, strokePaint);

        strokePaint.setColor(0x08212121);
        canvas.drawRect(padding + 3, padding + 3, getWidth() - padding - 3, getHeight() - padding - 3, strokePaint);

        // This translucent white fill over the inset rectangle washes out the triangles and
        // outlines drawn before it.
        strokePaint.setColor(0x96FFFFFF);
        strokePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(padding, padding, getWidth() - padding, getHeight() - padding, strokePaint);
    }

    private void drawSearching(Canvas canvas, int width, int height) {
        strokePaint.setColor(0xFF01579B);
        strokePaint.setStyle(Paint.Style.FILL);

        // All icon geometry scales with the cell: the inset is a tenth of the height, and the
        // centre coordinates use integer division before becoming floats.
        float left = width / 2, top = height / 2, paddingLeft = height / 10f, paddingTop = height / 10f;


        path.reset();
        path.lineTo(left, top);
        path.lineTo(left, top + paddingTop);
        // These points outline the handle as a thick bar running toward the bottom-right corner.
        // For a 100 by 100 cell it runs from (50, 50) to about (90, 90).
        path.lineTo(width - (paddingLeft * 2), height - paddingTop);
        path.lineTo(width - paddingLeft, height - paddingTop);
        path.lineTo(width - paddingLeft, height - (paddingTop * 2));
        path.lineTo(left + paddingLeft, top);
        path.lineTo(left, top);
        path.close();
        canvas.drawPath(path, strokePaint);

        strokePaint.setColor(0xFFFFFFFF);
        // The lens centre sits a quarter of the way in plus the inset, with radius width/4. A 100
        // by 100 cell gives centre (35, 35) and radius 25.
        left = (left / 2f) + paddingLeft;
        top = (top / 2f) + paddingTop;
        canvas.drawCircle(left, top, width / 4f, strokePaint);

        strokePaint.setColor(0xFF01579B);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(paddingLeft);
        // A blue ring a tenth of the height wide is followed by a grey ring a quarter as wide
        // along its middle, which gives the lens its rim.
        canvas.drawCircle(left, top, width / 4f, strokePaint);

        strokePaint.setStrokeWidth(paddingLeft / 4f);
        strokePaint.setColor(0xFFCFCFCF);
        canvas.drawCircle(left, top, width / 4f, strokePaint);
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        invalidate();
    }
}
