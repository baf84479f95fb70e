/*
 * Renders text into new ARGB_8888 bitmaps, all drawn with one shared paint setup: the regular
 * typeface from FontProvider, anti-aliasing and centre alignment. Most methods size the bitmap
 * first and then call drawCentered, which puts the ink centre of the text on a point, so the glyph
 * shapes decide the vertical placement. createTextBitmap instead places the baseline from font
 * metrics. Sizes computed from text or floats are clamped to at least 1, because
 * Bitmap.createBitmap rejects zero sizes; createAvatar uses size as given.
 */
package bangla.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

import app.brabelia.FontProvider;

/**
 * Draws Bengali text into bitmaps in the app's font: name avatars (the first letter on a coloured
 * circle), icons, score badges and the tiles of the background boards.
 */
public class AvatarGenerator {
    /**
     * Only createIconBitmap and createTextBitmap are instance methods, and this single instance is
     * how callers reach them.
     */
    private static final AvatarGenerator instance = new AvatarGenerator();

    public static AvatarGenerator getInstance() {
        return instance;
    }

    /**
     * Centre alignment makes the x given to drawText the horizontal middle of the text, and every
     * caller below relies on that.
     */
    private static Paint paint(Context context, float textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontProvider.getInstance().getRegularTypeface(context));
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    // Draws text centred on (x, y).
    private static void drawCentered(Canvas canvas, Paint paint, String text, float x, float y) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Text bounds are measured from the baseline, so their centre is usually negative, and
        // subtracting it moves the baseline down. For bounds with top -20 and bottom 4,
        // exactCenterY is -8, so the baseline goes to y + 8.
        canvas.drawText(text, x, y - bounds.exactCenterY(), paint);
    }

    private static String firstLetter(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        // The first syllable can span several chars, so a letter keeps its attached signs. If
        // splitting yields nothing, the first char is used instead.
        List syllables = BanglaTextHelper.getInstance().splitSyllables(name);
        return syllables.isEmpty() ? name.substring(0, 1) : (String) syllables.get(0);
    }

    public static Bitmap createAvatar(String name, Context context, int size) {
        return createAvatar(name, context, size, 0xFF1E88E5);
    }

    public static Bitmap createAvatar(String name, Context context, int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle.setColor(color);
        // The circle fills the square bitmap, the corners stay transparent, and the white letter
        // is half the side. For example, size 96 gives radius 48 and text size 48.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle);
        drawCentered(canvas, paint(context, size / 2f, 0xFFFFFFFF), firstLetter(name), size / 2f, size / 2f);
        return bitmap;
    }

    // A glyph of the given size, turned by rotation degrees, with padX/padY around it.
    public static Bitmap renderTile(String glyph, Context context, int textSize, int padX, int padY, int color, int rotation) {
        Paint paint = paint(context, textSize, color);
        Rect bounds = new Rect();
        paint.getTextBounds(glyph, 0, glyph.length(), bounds);
        // The square's side covers the larger of the padded width and the padded height. For
        // example, bounds of 30 by 40 with pads of 5 and 5 give max(40, 50) = 50.
        int side = Math.max(bounds.width() + 2 * padX, bounds.height() + 2 * padY);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(side, 1), Math.max(side, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Rotating the canvas about the square's centre turns the glyph in place.
        canvas.rotate(rotation, side / 2f, side / 2f);
        drawCentered(canvas, paint, glyph, side / 2f, side / 2f);
        return bitmap;
    }

    public static Bitmap renderGlyph(Context context, String glyph, float width, float height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max((int) width, 1), Math.max((int) height, 1), Bitmap.Config.ARGB_8888);
        // The text size is 0.7 of the shorter side, so 100 by 60 gives 42.
        drawCentered(new Canvas(bitmap), paint(context, Math.min(width, height) * 0.7f, color), glyph, width / 2f, height / 2f);
        return bitmap;
    }

    // The text size is fitted to widestText, so every icon of a set has the same size.
    public Bitmap createIconBitmap(String text, Context context, int width, int height, int color, String widestText) {
        Paint paint = paint(context, height * 0.6f, color);
        // Measuring widestText instead of text keeps every icon of a set at one size; widestText
        // must not be null.
        float textWidth = paint.measureText(widestText);
        if (textWidth > width * 0.9f) {
            // Shrinks the size until widestText fills 90% of the width. For example, height 50
            // starts at size 30, and a measure of 120 against width 100 gives 30 * 90 / 120 =
            // 22.5.
            paint.setTextSize(paint.getTextSize() * width * 0.9f / textWidth);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        drawCentered(new Canvas(bitmap), paint, text, width / 2f, height / 2f);
        return bitmap;
    }

    public Bitmap createTextBitmap(String text, Context context, int textSize, int padX, int padY, int color) {
        Paint paint = paint(context, textSize, color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * padX;
        // ascent is negative, so descent - ascent is the full line height. Every string of one
        // size therefore gets the same height, whatever its glyphs.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padY;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        // A baseline at padY - ascent puts the font's ascent line at padY, which leaves padY of
        // space above and below the line box.
        new Canvas(bitmap).drawText(text, width / 2f, padY - metrics.ascent, paint);
        return bitmap;
    }
}
