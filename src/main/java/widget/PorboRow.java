/*
 * A LinearLayout built only from a context, adding no behaviour of its own.
 */
package widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One horizontal row of the chapter grid.
 */
public class PorboRow extends LinearLayout {

    public PorboRow(Context context) {
        super(context);
    }
}
