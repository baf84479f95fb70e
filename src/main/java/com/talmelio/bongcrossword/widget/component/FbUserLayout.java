/*
 * A relative layout that can be inflated from XML attributes and adds no behavior of its own to
 * its parent.
 */
package com.talmelio.bongcrossword.widget.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FbUserLayout extends RelativeLayout {
    private boolean enabled = false;

    public FbUserLayout(Context context, AttributeSet atts) {
        super(context, atts);
    }
}
