/*
 * Holds eight fields with getters and setters, among them ctb_list, a list of
 * ErrorAnswerInfoObject each carrying its own ErrorAnswerTempObject; ErrorAnswerDetailObject has
 * the same fields but a single ErrorAnswerTempObject in ctb_list.
 */
package com.valvolor.ms.value;

import java.io.Serializable;
import java.util.ArrayList;

public class ErrorAnswerObject implements Serializable {
	private String class_id;
	private String class_name;
	/**
	 * ctb_list starts null rather than empty, and setCtb_list keeps the caller's list, so callers
	 * must null-check it and will see later changes made to that list.
	 */
	private ArrayList<ErrorAnswerInfoObject> ctb_list;
	private String lesson_id;
	private String lesson_name;
	/**
	 * q_num and w_num are plain ints that nothing here derives from the size of ctb_list.
	 */
	private int q_num;
	private String test;
	private int w_num;
	public String getClass_id() {
		return class_id;
	}
	public String getClass_name() {
		return class_name;
	}
	public ArrayList<ErrorAnswerInfoObject> getCtb_list() {
		return ctb_list;
	}
	public String getLesson_id() {
		return lesson_id;
	}
	public String getLesson_name() {
		return lesson_name;
	}
	public int getQ_num() {
		return q_num;
	}
	public String getTest() {
		return test;
	}
	public int getW_num() {
		return w_num;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public void setCtb_list(ArrayList<ErrorAnswerInfoObject> ctb_list) {
		this.ctb_list = ctb_list;
	}
	public void setLesson_id(String lesson_id) {
		this.lesson_id = lesson_id;
	}
	public void setLesson_name(String lesson_name) {
		this.lesson_name = lesson_name;
	}
	public void setQ_num(int q_num) {
		this.q_num = q_num;
	}
	public void setTest(String test) {
		this.test = test;
	}
	public void setW_num(int w_num) {
		this.w_num = w_num;
	}
}
