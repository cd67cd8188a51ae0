/*
 * Holds one class record as sixteen fields, a NextLessonObject reference among them, with plain
 * getters and setters and no logic; the getters return exactly what was set, or null and 0 for
 * untouched fields.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

public class ClassObject implements Serializable {

	/**
	 * Both id and class_id are stored, and nothing here ties one to the other, so code must read
	 * the one its source actually filled.
	 */
	private String id;
	private String img;
	private String title;
	private String createTime;
	private String start_time;
	/**
	 * end_num and totalLesson are Strings whereas score_num and iscard are ints, so arithmetic on
	 * the former needs parsing that tolerates null or non-numeric text.
	 */
	private String end_num;
	private String end_time;
	/**
	 * next_lesson stays null until setNext_lesson is called, so callers must check it before
	 * reading its fields.
	 */
	private NextLessonObject next_lesson;
	private String totalLesson;
	private int iscard;
	private String class_id;
	private String uid;
	private int score_num;
	private String class_card_id;

	/**
	 * coursesId and coursesModel are camelCase unlike the snake_case fields above, so any
	 * name-based mapping must use these exact spellings.
	 */
	private String coursesId;
	private String coursesModel;

	public String getClass_card_id() {
		return class_card_id;
	}

	public String getClass_id() {
		return class_id;
	}

	public String getCoursesId() {
		return coursesId;
	}

	public String getCoursesModel() {
		return coursesModel;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEnd_num() {
		return end_num;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public int getIscard() {
		return iscard;
	}

	public NextLessonObject getNext_lesson() {
		return next_lesson;
	}

	public int getScore_num() {
		return score_num;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getTitle() {
		return title;
	}

	public String getTotalLesson() {
		return totalLesson;
	}

	public String getUid() {
		return uid;
	}

	public void setClass_card_id(String class_card_id) {
		this.class_card_id = class_card_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public void setCoursesId(String coursesId) {
		this.coursesId = coursesId;
	}

	public void setCoursesModel(String coursesModel) {
		this.coursesModel = coursesModel;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEnd_num(String end_num) {
		this.end_num = end_num;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setIscard(int iscard) {
		this.iscard = iscard;
	}

	public void setNext_lesson(NextLessonObject next_lesson) {
		this.next_lesson = next_lesson;
	}

	public void setScore_num(int score_num) {
		this.score_num = score_num;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalLesson(String totalLesson) {
		this.totalLesson = totalLesson;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
