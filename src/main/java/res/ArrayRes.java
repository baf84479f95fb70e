/*
 * Names the resource id of the notification-hours array as a constant.
 */
package res;

import com.talmelio.bongcrossword.R;

public abstract class ArrayRes {

    public static final int notif_hours = R.array.notif_hours;

}
