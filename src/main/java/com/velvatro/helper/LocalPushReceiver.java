/*
 * Posts a notification from the intent's title and text extras when a local push is due; tapping
 * it opens the app's launch activity. The push id serves as both the notification id and the
 * PendingIntent request code, so different ids show separately while a repeated id replaces the
 * earlier notification.
 */
package com.velvatro.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

//本地推送到时：显示通知，点击打开游戏
public class LocalPushReceiver extends BroadcastReceiver {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_ID = "push_id";
    private static final String CHANNEL_ID = "local_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id defaults to 0, so all such pushes share one notification.
        int pushId = intent.getIntExtra(EXTRA_ID, 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; creating one with an existing id
            // again leaves the channel in place, so doing it on every receive is fine.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        // a notification without a small icon is rejected; the app may have none
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Without a launch intent the notification is still shown but has no tap action.
            builder.setContentIntent(PendingIntent.getActivity(context, pushId, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(pushId, builder.build());
    }
}
