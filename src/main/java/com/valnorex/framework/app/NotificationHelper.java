/*
 * Posts one auto-cancelling notification whose tap fires the given PendingIntent, and exposes the
 * framework's default loading drawable id.
 */
package com.valnorex.framework.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.valnorex.framework.R;

public class NotificationHelper {

    public static void showNotification(Context context, PendingIntent pendingIntent, int iconId, String contentTitle, String contentText) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Equals the platform's NotificationChannel.DEFAULT_CHANNEL_ID; this method creates no
        // channel of its own.
        String channelId = "miscellaneous";


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        // Auto-cancel removes the notification once it is tapped, and only the default vibration
        // is requested, not the default sound or lights.
        notificationBuilder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setTicker("收到消息，请注意查收")
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(iconId);
        Notification notification = notificationBuilder.build();
        // The fixed id 1 makes each call replace the notification posted by the previous call
        // instead of adding another one.
        notificationManager.notify(1, notification);
    }

    public static int getDefaultLoadingIcon() {
        return R.drawable.frame_ic_default_loading;
    }
}
