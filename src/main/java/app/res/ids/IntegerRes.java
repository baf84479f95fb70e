/*
 * Despite its name, holds array resource ids and one style id, not integer resources.
 */
package app.res.ids;

import com.talmelio.bongcrossword.R;

public abstract class IntegerRes {

    public static final int baseWords     = R.array.base_words;
    public static final int extraWords    = R.array.extra_words;
    public static final int glyphs        = R.array.glyphs;
    public static final int reportReasons = R.array.report_reasons;
    public static final int keyTextStyle  = R.style.key_text_style;

}
