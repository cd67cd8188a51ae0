/*
 * Serializable holder for a class's next lesson; every value, start_date included, stays a String,
 * so showing the start means parsing start_date and multiplying it by 1000 for a millisecond Date
 * or Calendar.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

/**
 * The next lesson of a class. start_date is epoch seconds as text.
 */
public class NextLessonObject implements Serializable {
	private String lesson_name;
	private String time_area;
	private String start_date;
	private String name;

	public String getLesson_name() {
		return lesson_name;
	}
	public String getTime_area() {
		return time_area;
	}
	public String getStart_date() {
		return start_date;
	}
	public String getName() {
		return name;
	}
	public void setLesson_name(String lesson_name) {
		this.lesson_name = lesson_name;
	}
	public void setTime_area(String time_area) {
		this.time_area = time_area;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public void setName(String name) {
		this.name = name;
	}
}
