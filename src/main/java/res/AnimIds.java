/*
 * Gives the app's animation resource ids stable names as constants outside R.
 */
package res;

import com.talmelio.bongcrossword.R;

public abstract class AnimIds {

    public static final int fade_in  = R.anim.fade_in;
    public static final int fade_out = R.anim.fade_out;
    public static final int pulse    = R.anim.pulse;

}
