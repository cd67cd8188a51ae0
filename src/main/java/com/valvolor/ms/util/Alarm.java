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

/**
 * Schedules one RTC_WAKEUP broadcast per AlarmObject. The list index is the PendingIntent request
 * code, so each entry has its own alarm slot.
 */
public class Alarm implements Serializable {

	private Activity mActivity;
	private List<AlarmObject> mAlarmObjectList;

	public Alarm(Activity mActivity, List<AlarmObject> list) {
		this.mActivity = mActivity;
		this.mAlarmObjectList = list;
	}

	public void closeAlarm() {
		for (int i = 0; i < mAlarmObjectList.size(); i++) {

			Intent _Intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
			_Intent.setAction("com.valvolor.ms.ALARM_ALERT");
			// Uses request code i, the same index setAlarm gives the entry at that list position.
			PendingIntent mPendingIntent = PendingIntent.getBroadcast(mActivity,
					i, _Intent, 0);
			AlarmManager _AlarmManager = (AlarmManager) mActivity
					.getSystemService(Service.ALARM_SERVICE);
			_AlarmManager.cancel(mPendingIntent);

		}
	}

	public void setAlarm() {
		for (int i = 0; i < mAlarmObjectList.size(); i++) {

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			int YEAR = mAlarmObjectList.get(i).getStart_year();
			// Calendar months are zero-based, so a start_month of 3 is stored as 2.
			int MONTH = mAlarmObjectList.get(i).getStart_month() - 1;
			int DAY = mAlarmObjectList.get(i).getStart_day();
			int HOUR = mAlarmObjectList.get(i).getStart_hour();
			int MINUTE = mAlarmObjectList.get(i).getStart_minute();

			cal.set(Calendar.YEAR, YEAR);
			cal.set(Calendar.MONTH, MONTH);
			cal.set(Calendar.DATE, DAY);
			cal.set(Calendar.HOUR_OF_DAY, HOUR);
			cal.set(Calendar.MINUTE, MINUTE);
			// Seconds and milliseconds are cleared so the alarm fires at the start of the minute.
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			AlarmManager _AlarmManager = (AlarmManager) mActivity
					.getSystemService(Service.ALARM_SERVICE);

			Intent mIntent = new Intent("com.valvolor.ms.ALARM_ALERT");
			mIntent.setClass(mActivity, AlarmBroadcastReceiver.class);
			mIntent.putExtra("", "");

			mIntent.putExtra("classId", mAlarmObjectList.get(i).getClass_id());

			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, so
			// the new classId extra is the one delivered.
			PendingIntent mPendingIntent = PendingIntent.getBroadcast(mActivity,
					i, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			_AlarmManager.set(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), mPendingIntent);

		}

	}

}
