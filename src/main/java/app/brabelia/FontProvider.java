/*
 * Loads the bold and regular typefaces from app assets on first request and caches them in one
 * shared instance. Later calls reuse the same Typeface objects whatever Context is passed, and the
 * Context is used only for the first asset load.
 */
package app.brabelia;

import android.content.Context;
import android.graphics.Typeface;

public class FontProvider {
    public static FontProvider getInstance() {
        return instance;
    }

    private Typeface boldTypeface;
    private Typeface regularTypeface;

    public Typeface getBoldTypeface(Context context) {
        if(boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "unidefault-bold.ttf");
        }
        return boldTypeface;
    }

    public Typeface getRegularTypeface(Context context) {
        if(regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "unidefault.ttf");
        }
        return regularTypeface;
    }

    private static final FontProvider instance = new FontProvider();
    private FontProvider() {}
}
