/*
 * Holds one review entry as eight String fields with plain getters and setters; even level_ok and
 * test_done are Strings rather than booleans or numbers, so callers must interpret their text and
 * handle null before any set.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

public class ClassReviewObject implements Serializable {

	/**
	 * Every field starts null, and the class has only the implicit no-argument constructor, so
	 * each value comes from a setter.
	 */
	private String class_id;
	private String id;
	private String lesson_id;
	private String level_ok;
	private String name;
	private String schedule_id;
	/**
	 * test and test_done are separate fields, and no method keeps them consistent with each other.
	 */
	private String test;
	private String test_done;
	
	public String getClass_id() {
		return class_id;
	}

	public String getId() {
		return id;
	}

	public String getLesson_id() {
		return lesson_id;
	}

	public String getLevel_ok() {
		return level_ok;
	}

	public String getName() {
		return name;
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public String getTest() {
		return test;
	}

	public String getTest_done() {
		return test_done;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLesson_id(String lesson_id) {
		this.lesson_id = lesson_id;
	}

	public void setLevel_ok(String level_ok) {
		this.level_ok = level_ok;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	public void setTest(String test) {
		this.test = test;
	}

	public void setTest_done(String test_done) {
		this.test_done = test_done;
	}

}
