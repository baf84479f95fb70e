/*
 * Scales a bitmap to a fixed square with filtering, returning null for null input.
 */
package app.puzzle.util;

import android.graphics.Bitmap;

public class BitmapScaler {

    // The 100 x 100 thumbnail of a profile picture.
    public static Bitmap scaleDown(Bitmap bitmap) {
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 100, 100, true);
    }
}
