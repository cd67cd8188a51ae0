/*
 * Holds one score entry: an int category and thirteen String fields for titles, names, ids, a rate
 * and a score. Each getter returns its field and each setter overwrites it, with no checks, so
 * values stay exactly as they were set.
 */
package com.valvolor.ms.value;

public class StudyScoreObject {

	/**
	 * category reads 0 until set, and every String field reads null.
	 */
	private int category;
	private String classTitle;
	private String course_name;
	private String dataline;
	private String exam_name;
	private String lesson_name;
	/**
	 * rate and score are Strings here, unlike the int score in ReportListObject and
	 * TestListObject, so code moving values between them must convert, and Integer.parseInt on a
	 * null or empty value throws NumberFormatException.
	 */
	private String rate;
	private String score;
	/**
	 * taskID is a String here but an int in ReportListObject and TestListObject, so the two cannot
	 * be compared directly.
	 */
	private String taskID;
	private String taskIndex_id;
	private String taskTitle;
	private String task_name;
	private String test_name;
	private String title;
	public int getCategory() {
		return category;
	}
	public String getClassTitle() {
		return classTitle;
	}
	public String getCourse_name() {
		return course_name;
	}
	public String getDataline() {
		return dataline;
	}
	public String getExam_name() {
		return exam_name;
	}
	public String getLesson_name() {
		return lesson_name;
	}
	public String getRate() {
		return rate;
	}
	public String getScore() {
		return score;
	}
	public String getTaskID() {
		return taskID;
	}
	public String getTaskIndex_id() {
		return taskIndex_id;
	}
	public String getTaskTitle() {
		return taskTitle;
	}
	public String getTask_name() {
		return task_name;
	}
	public String getTest_name() {
		return test_name;
	}
	public String getTitle() {
		return title;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public void setClassTitle(String classTitle) {
		this.classTitle = classTitle;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public void setDataline(String dataline) {
		this.dataline = dataline;
	}
	public void setExam_name(String exam_name) {
		this.exam_name = exam_name;
	}
	public void setLesson_name(String lesson_name) {
		this.lesson_name = lesson_name;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public void setTaskIndex_id(String taskIndex_id) {
		this.taskIndex_id = taskIndex_id;
	}
	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}
	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}
	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	
}
