/*
 * Names the notification drawable's resource id; both constants refer to the same drawable.
 */
package res;

import com.talmelio.bongcrossword.R;

public abstract class DrawableIds {

    public static final int ic_stat_ic_notification    = R.drawable.ic_stat_ic_notification;
    public static final int ic_stat_ic_notification_lg = R.drawable.ic_stat_ic_notification;

}
