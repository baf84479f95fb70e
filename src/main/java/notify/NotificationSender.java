/*
 * Posts one notification through the system NotificationManager: send stamps it with the current
 * time, and post builds and shows it. On Android O and later a high-importance channel named from
 * string resources is created first, because notifications there need a channel. The title is the
 * app's label, and a tap opens the app's launch activity when there is one.
 */
package notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.res.ids.StringRes;
import res.NotificationIcons;

/**
 * Shows a plain system notification with the app's name as title; a tap opens the app.
 */
public class NotificationSender {
    private static final NotificationSender instance = new NotificationSender();

    public static NotificationSender getInstance() {
        return instance;
    }

    public void send(Context context, String message) {
        // when is the current wall-clock time in milliseconds.
        post(context, message, System.currentTimeMillis());
    }

    public void post(Context context, String message, long when) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = context.getString(StringRes.notificationChannelId);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second one, so this can
            // run on every post.
            manager.createNotificationChannel(new NotificationChannel(channel,
                    context.getString(StringRes.notificationChannelName), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setSmallIcon(NotificationIcons.defaultIcon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setWhen(when)
                .setAutoCancel(true);
        // With no launch activity the intent is null, and the notification has no tap action.
        if (open != null) {
            // FLAG_IMMUTABLE is required for pending intents from Android 12 on.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        // A fixed id means each post replaces the notification already shown instead of adding
        // another.
        manager.notify(6000, builder.build());
    }
}
