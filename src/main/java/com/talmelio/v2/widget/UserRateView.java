/*
 * Plain RelativeLayout subclass that adds only the two-argument constructor used for XML
 * inflation.
 */
package com.talmelio.v2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UserRateView extends RelativeLayout {

    public UserRateView(Context context, AttributeSet attrs){
        super(context,attrs);
    }
}
