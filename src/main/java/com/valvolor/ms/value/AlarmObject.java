/*
 * Holds one lesson's class id and start time as separate fields, which SetBeforeTime rewrites in
 * place when it turns starts into reminder times.
 */
package com.valvolor.ms.value;

/**
 * One lesson start read from lastLessonUrl. start_month is 1-based, as the server sends it.
 */
public class AlarmObject {
	private String class_id;
	private int start_year;
	private int start_month;
	private int start_day;
	/**
	 * 0 to 23, since SetBeforeTime writes it back from Calendar.HOUR_OF_DAY.
	 */
	private int start_hour;
	private int start_minute;

	public String getClass_id() {
		return class_id;
	}
	public int getStart_year() {
		return start_year;
	}
	public int getStart_month() {
		return start_month;
	}
	public int getStart_day() {
		return start_day;
	}
	public int getStart_hour() {
		return start_hour;
	}
	public int getStart_minute() {
		return start_minute;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public void setStart_year(int start_year) {
		this.start_year = start_year;
	}
	public void setStart_month(int start_month) {
		this.start_month = start_month;
	}
	public void setStart_day(int start_day) {
		this.start_day = start_day;
	}
	public void setStart_hour(int start_hour) {
		this.start_hour = start_hour;
	}
	public void setStart_minute(int start_minute) {
		this.start_minute = start_minute;
	}
}
