/*
 * Holds four String fields and one WeekCourseInfoObject, with getters and setters that store and
 * return values unchanged.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

public class ClassWeekListObject implements Serializable {
	private String d_title;
	private String riqi;
	private String time;
	private String xingqi;
	/**
	 * courses_info starts null, as it would by default, so getCourses_info returns null until set
	 * and callers must check before use.
	 */
	private WeekCourseInfoObject courses_info=null;
	
	public WeekCourseInfoObject getCourses_info() {
		return courses_info;
	}
	public String getD_title() {
		return d_title;
	}
	public String getRiqi() {
		return riqi;
	}
	public String getTime() {
		return time;
	}
	public String getXingqi() {
		return xingqi;
	}
	public void setCourses_info(WeekCourseInfoObject courses_info) {
		this.courses_info = courses_info;
	}
	public void setD_title(String d_title) {
		this.d_title = d_title;
	}
	public void setRiqi(String riqi) {
		this.riqi = riqi;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setXingqi(String xingqi) {
		this.xingqi = xingqi;
	}
}
