/*
 * Names the notification drawable; NotificationSender uses defaultIcon as its small icon.
 */
package res;

import com.talmelio.bongcrossword.R;

public abstract class NotificationIcons {

    public static final int defaultIcon = R.drawable.ic_stat_ic_notification;
    public static final int whiteIcon   = R.drawable.ic_stat_ic_notification;

}
