/*
 * Exposes the boolean resource id R.bool.secure_screen under the name secureScreen.
 */
package app.res.ids;

import com.talmelio.bongcrossword.R;

public abstract class BoolIds {

    public static final int secureScreen = R.bool.secure_screen;

}
