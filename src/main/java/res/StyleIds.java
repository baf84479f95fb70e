/*
 * Names the update dialog's style resource id as a constant.
 */
package res;

import com.talmelio.bongcrossword.R;

public abstract class StyleIds {

    public static final int update_dialog = R.style.update_dialog;

}
