package com.velvatro.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galvolin.utils.Debug;
import com.galvolin.utils.XGHelper;

//推送
public class PushHelper {
    private static PushHelper instance;

    public static synchronized PushHelper getInstance() {
        if (instance == null) {
            instance = new PushHelper();
        }
        return instance;
    }

    //信鸽推送token，没有时返回空串
    public String getPushToken(Context context) {
        String token = XGHelper.getToken(context);
        // The game always gets a string, never null.
        return token == null ? "" : token;
    }

    /**
     * Shows a notification with title and text at time, the epoch time in milliseconds as the
     * game's JavaScript gives it (a string, too long for an int). A later push with the same
     * pushId replaces this one.
     */
    public void addLocalPush(Context context, String title, String text, String time, int pushId) {
        long triggerAt;
        try {
            // Surrounding spaces are trimmed. A null or non-numeric time is logged and schedules
            // nothing.
            triggerAt = Long.parseLong(time.trim());
        } catch (Exception e) {
            Debug.w("PushHelper", "addLocalPush bad time: " + time);
            return;
        }
        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.putExtra(LocalPushReceiver.EXTRA_TITLE, title);
        intent.putExtra(LocalPushReceiver.EXTRA_TEXT, text);
        intent.putExtra(LocalPushReceiver.EXTRA_ID, pushId);
        // The pushId is the request code. The same id with the same receiver matches the earlier
        // PendingIntent, FLAG_UPDATE_CURRENT replaces its extras, and the new alarm replaces the
        // old one. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pending = PendingIntent.getBroadcast(context, pushId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and can wake the device; from API 19 on, set() may
        // deliver the alarm late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pending);
    }
}
