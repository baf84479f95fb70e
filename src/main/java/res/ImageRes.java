/*
 * Exposes the app icon drawable under the name largeIcon.
 */
package res;

import com.talmelio.bongcrossword.R;

public abstract class ImageRes {

    public static final int largeIcon = R.drawable.app_icon;

}
