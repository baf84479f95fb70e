/*
 * Names color resource ids for the screens, one field per color, with no logic and no two fields
 * sharing a color.
 */
package app.res.ids;

import com.talmelio.bongcrossword.R;

public abstract class ColorRes {

    public static final int accent               = R.color.accent;
    public static final int boardBackgroundDay   = R.color.boardBackgroundDay;
    public static final int boardBackgroundNight = R.color.boardBackgroundNight;
    public static final int clueHeader           = R.color.clueHeader;
    public static final int lightCerulean        = R.color.lightCerulean;
    /**
     * oneStar and oneStarColor point at separate colors, as do the two-star and three-star pairs,
     * so editing one of a pair leaves the other unchanged.
     */
    public static final int oneStar              = R.color.oneStar;
    public static final int oneStarColor         = R.color.oneStarColor;
    public static final int primary              = R.color.primary;
    public static final int scoreColor           = R.color.scoreColor;
    /**
     * The three showcase colors are separate resources.
     */
    public static final int showcaseBackground   = R.color.showcaseBackground;
    public static final int showcaseColor        = R.color.showcaseColor;
    public static final int showcaseMask         = R.color.showcaseMask;
    public static final int statusColor          = R.color.statusColor;
    public static final int threeStar            = R.color.threeStar;
    public static final int threeStarColor       = R.color.threeStarColor;
    public static final int twoStar              = R.color.twoStar;
    public static final int twoStarColor         = R.color.twoStarColor;

}
