/*
 * Each int[] lists one custom view's attributes for obtainStyledAttributes. Each int after it is
 * the index of one attribute in the TypedArray that call returns. The index fields must therefore
 * be used only with their own view's array.
 */
package app.res.ids;

import com.talmelio.bongcrossword.R;

public abstract class StyleableAttributes {

    /**
     * LocationBadge has four indices: centered, locationColor, shadowColor and shadowRadius.
     */
    public static final int[] LocationBadge               = R.styleable.LocationBadge;
    public static final int   LocationBadge_centered      = R.styleable.LocationBadge_centered;
    public static final int   LocationBadge_locationColor = R.styleable.LocationBadge_locationColor;
    public static final int   LocationBadge_shadowColor   = R.styleable.LocationBadge_shadowColor;
    public static final int   LocationBadge_shadowRadius  = R.styleable.LocationBadge_shadowRadius;
    public static final int[] LogoView                    = R.styleable.LogoView;
    public static final int   LogoView_fillColor          = R.styleable.LogoView_fillColor;
    public static final int   LogoView_scale              = R.styleable.LogoView_scale;
    public static final int   LogoView_strokeColor        = R.styleable.LogoView_strokeColor;
    public static final int   LogoView_textColor          = R.styleable.LogoView_textColor;
    /**
     * MatchCountBadge has one attribute, forTopper.
     */
    public static final int[] MatchCountBadge             = R.styleable.MatchCountBadge;
    public static final int   MatchCountBadge_forTopper   = R.styleable.MatchCountBadge_forTopper;
    public static final int[] MeritBanner                 = R.styleable.MeritBanner;
    public static final int   MeritBanner_accentColor     = R.styleable.MeritBanner_accentColor;
    /**
     * The two Uttoron arrays each carry a single attribute.
     */
    public static final int[] UttoronButton               = R.styleable.UttoronButton;
    public static final int   UttoronButton_sizeScale     = R.styleable.UttoronButton_sizeScale;
    public static final int[] UttoronSplash               = R.styleable.UttoronSplash;
    public static final int   UttoronSplash_color         = R.styleable.UttoronSplash_color;

}
