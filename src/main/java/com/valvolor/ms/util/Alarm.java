/*
 * Schedules and cancels one-shot wake-up broadcasts to AlarmBroadcastReceiver, one for each
 * AlarmObject in the list given at construction. setAlarm and closeAlarm both use each entry's
 * list index as the PendingIntent request code, with the same action and receiver. closeAlarm
 * therefore cancels the alarms a setAlarm call made only when the list has the same order and
 * size.
 */
package com.valvolor.ms.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.valvolor.ms.broadcast.AlarmBroadcastReceiver;
import com.valvolor.ms.value.AlarmObject;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class Alarm implements Serializable {

	private Activity mActivity;
	private List<AlarmObject> mAlarmObjectList;

	public Alarm(Activity mActivity, List<AlarmObject> list) {
		this.mActivity = mActivity;
		this.mAlarmObjectList = list;
	}

	public void closeAlarm() {
		for (int i = 0; i < mAlarmObjectList.size(); i++) {

			Intent intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
			intent.setAction("com.valvolor.ms.ALARM_ALERT");
			// Extras are ignored when PendingIntents are matched, so this bare intent with request
			// code i finds the one setAlarm registered for index i.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity,
					i, intent, 0);
			AlarmManager alarmManager = (AlarmManager) mActivity
					.getSystemService(Service.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);

		}
	}

	public void setAlarm() {
		for (int i = 0; i < mAlarmObjectList.size(); i++) {

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			int year = mAlarmObjectList.get(i).getStart_year();
			// Calendar months count from zero, so a stored start month of 3 becomes
			// Calendar.MARCH, which is 2.
			int month = mAlarmObjectList.get(i).getStart_month() - 1;
			int day = mAlarmObjectList.get(i).getStart_day();
			int hour = mAlarmObjectList.get(i).getStart_hour();
			int minute = mAlarmObjectList.get(i).getStart_minute();

			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DATE, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			AlarmManager alarmManager = (AlarmManager) mActivity
					.getSystemService(Service.ALARM_SERVICE);

			Intent intent = new Intent("com.valvolor.ms.ALARM_ALERT");
			intent.setClass(mActivity, AlarmBroadcastReceiver.class);
			intent.putExtra("", "");

			intent.putExtra("classId", mAlarmObjectList.get(i).getClass_id());

			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the
			// broadcast carries the new classId extra.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity,
					i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC_WAKEUP fires at this wall-clock time and wakes the device if it is asleep.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), pendingIntent);

		}

	}

}
