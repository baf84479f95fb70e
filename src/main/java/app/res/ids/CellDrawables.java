/*
 * Gives drawable resource ids names that the screens use, with no logic. Being abstract, the class
 * cannot be instantiated on its own. Several names share one drawable, so changing that resource
 * changes every name that points at it.
 */
package app.res.ids;

import com.talmelio.bongcrossword.R;

public abstract class CellDrawables {

    /**
     * Same drawable as defaultAvatar.
     */
    public static final int avatarPlaceholder  = R.drawable.default_avatar;
    public static final int badge_high         = R.drawable.badge_high;
    public static final int badge_low          = R.drawable.badge_low;
    public static final int badge_mid          = R.drawable.badge_mid;
    /**
     * The cell_ names keep the resources' snake case, unlike the camelCase names around them.
     */
    public static final int cell_active        = R.drawable.cell_active;
    public static final int cell_final         = R.drawable.cell_final;
    public static final int cell_horizontal    = R.drawable.cell_horizontal;
    public static final int cell_locked        = R.drawable.cell_locked;
    public static final int cell_plain         = R.drawable.cell_plain;
    public static final int cell_separator     = R.drawable.cell_separator;
    public static final int cell_vertical      = R.drawable.cell_vertical;
    /**
     * collapseIcon and iconCollapse name the same drawable, as do expandIcon and iconExpand.
     */
    public static final int collapseIcon       = R.drawable.collapse_icon;
    public static final int dayCell            = R.drawable.day_cell;
    public static final int defaultAvatar      = R.drawable.default_avatar;
    public static final int expandIcon         = R.drawable.expand_icon;
    public static final int iconCollapse       = R.drawable.collapse_icon;
    public static final int iconExpand         = R.drawable.expand_icon;
    public static final int keyBackground      = R.drawable.key_background;
    public static final int location_icon      = R.drawable.location_icon;
    public static final int nightCell          = R.drawable.night_cell;
    public static final int playIcon           = R.drawable.play_icon;
    public static final int previewBackground  = R.drawable.preview_background;
    /**
     * Each result and reveal state has its own drawable, so restyling one state leaves the others
     * unchanged.
     */
    public static final int resultCorrect      = R.drawable.result_correct;
    public static final int resultMissed       = R.drawable.result_missed;
    public static final int resultWrong        = R.drawable.result_wrong;
    public static final int revealCorrect      = R.drawable.reveal_correct;
    public static final int revealEmpty        = R.drawable.reveal_empty;
    public static final int revealWrong        = R.drawable.reveal_wrong;
    /**
     * A separate drawable from keyBackground.
     */
    public static final int yuktaKeyBackground = R.drawable.yukta_key_background;

}
