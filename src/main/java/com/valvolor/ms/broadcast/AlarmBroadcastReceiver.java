/*
 * Turns one fired lesson alarm into a notification. onReceive reads the on/off switch and the lead
 * time from the user preferences, then builds the text from the lead time. It wraps the alarm's
 * classId into an intent for MyCourseActivity, makes sure the channel exists and posts the
 * notification.
 */
package com.valvolor.ms.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.MyCourseActivity;
import com.valvolor.ms.config.MyDB;

/**
 * Receives the lesson alarms Alarm sets (action com.valvolor.ms.ALARM_ALERT, extra "classId") and
 * reminds the user with a notification that opens the class. Nothing is shown while the reminder
 * is switched off (alarmOpenClose false, set by MyMoreLiveAlarmActivity).
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * A channel is found by its id once created, so this value has to stay the same.
     */
    private static final String CHANNEL_ID = "lesson_alarm";
    /**
     * One fixed id, so a later reminder replaces an earlier one still on screen instead of adding
     * a second.
     */
    private static final int NOTIFICATION_ID = 2001;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = MyDB.getUserPrefs(context);
        // Defaults to true, so reminders are on until the user switches them off.
        if (!prefs.getBoolean("alarmOpenClose", true)) {
            return;
        }
        // The lead time is stored as 1 or 2 (hours) or 5, 15, 30 (minutes).
        int before = prefs.getInt("alarmWathTime", 15);
        // Values up to 2 read as hours and the rest as minutes, e.g. 1 gives "1小时" and 15 gives
        // "15分钟" in the sentence telling the user the live class starts after that time.
        String text = "您的直播课将在" + before + (before <= 2 ? "小时" : "分钟") + "后开始，请做好上课准备";

        Intent classIntent = new Intent(context, MyCourseActivity.class);
        classIntent.putExtra("classId", intent.getStringExtra("classId"));
        // Needed to start an activity from a receiver's context, which is not an activity.
        classIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so it carries the classId of the latest alarm. FLAG_IMMUTABLE gives the
        // mutability flag newer Android versions demand.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, classIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating one that already exists leaves it as the
        // user set it, so repeating this on every alarm changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "上课提醒",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("上课提醒")
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
