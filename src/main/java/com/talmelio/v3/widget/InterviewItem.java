/*
 * A plain LinearLayout subclass whose only constructor hands the context and XML attributes to its
 * parent.
 */
package com.talmelio.v3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InterviewItem extends LinearLayout {

    public InterviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
