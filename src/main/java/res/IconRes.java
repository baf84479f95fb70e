/*
 * Names the app icon's drawable resource id as a constant.
 */
package res;

import com.talmelio.bongcrossword.R;

public abstract class IconRes {

    public static final int app_icon = R.drawable.app_icon;

}
