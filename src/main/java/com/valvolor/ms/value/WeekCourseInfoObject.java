/*
 * Holds one lesson's details: String fields for ids, names, dates, room and teacher, an int
 * isReport, a boolean show_room, one ReportListObject and one TestListObject. Each accessor only
 * stores or returns its field. The two nested objects are held by reference, so a caller that
 * takes one from getReport_list or getTest_list and changes it also changes what this object
 * holds.
 */
package com.valvolor.ms.value;

public class WeekCourseInfoObject {

	
	private String class_id;
	private String course_id;
	private String course_name;
	/**
	 * start_date and end_date are Strings stored as given; ordering or comparing them as times
	 * needs parsing by the caller.
	 */
	private String end_date;
	private String exam_paper_id;
	/**
	 * isReport is an int, not a boolean, and reads 0 until set; nothing here limits it to 0 or 1.
	 */
	private int isReport;
	private String lesson_id;
	private String lesson_name;
	/**
	 * report_list and test_list each hold a single object, not a collection, and stay null until
	 * set, so callers must check for null before reading their fields.
	 */
	private ReportListObject report_list;
	private String room_name;
	private String room_pwd;
	private String schedule_id;
	/**
	 * The getter is isShow_room, so bean tools name the property show_room; it reads false until
	 * set.
	 */
	private boolean show_room;
	private String start_date;
	/**
	 * Teacher details are flat Strings here, whereas SpokenLessonObject nests them in a
	 * TeacherInfoObject, so moving data between the two means copying field by field.
	 */
	private String teacher_img;
	private String teacher_name;
	private String teacher_uid;
	private String test;
	private TestListObject test_list;
	private String YY_Channel;
	
	
	
	public String getClass_id() {
		return class_id;
	}
	public String getCourse_id() {
		return course_id;
	}
	public String getCourse_name() {
		return course_name;
	}
	public String getEnd_date() {
		return end_date;
	}
	public String getExam_paper_id() {
		return exam_paper_id;
	}
	public int getIsReport() {
		return isReport;
	}
	public String getLesson_id() {
		return lesson_id;
	}
	public String getLesson_name() {
		return lesson_name;
	}
	public ReportListObject getReport_list() {
		return report_list;
	}
	public String getRoom_name() {
		return room_name;
	}
	public String getRoom_pwd() {
		return room_pwd;
	}
	public String getSchedule_id() {
		return schedule_id;
	}
	public String getStart_date() {
		return start_date;
	}
	public String getTeacher_img() {
		return teacher_img;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public String getTeacher_uid() {
		return teacher_uid;
	}
	public String getTest() {
		return test;
	}
	public TestListObject getTest_list() {
		return test_list;
	}
	public String getYY_Channel() {
		return YY_Channel;
	}
	public boolean isShow_room() {
		return show_room;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public void setExam_paper_id(String exam_paper_id) {
		this.exam_paper_id = exam_paper_id;
	}
	public void setIsReport(int isReport) {
		this.isReport = isReport;
	}
	public void setLesson_id(String lesson_id) {
		this.lesson_id = lesson_id;
	}
	public void setLesson_name(String lesson_name) {
		this.lesson_name = lesson_name;
	}
	public void setReport_list(ReportListObject report_list) {
		this.report_list = report_list;
	}
	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}
	public void setRoom_pwd(String room_pwd) {
		this.room_pwd = room_pwd;
	}
	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}
	public void setShow_room(boolean show_room) {
		this.show_room = show_room;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public void setTeacher_img(String teacher_img) {
		this.teacher_img = teacher_img;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public void setTeacher_uid(String teacher_uid) {
		this.teacher_uid = teacher_uid;
	}
	public void setTest(String test) {
		this.test = test;
	}
	public void setTest_list(TestListObject test_list) {
		this.test_list = test_list;
	}
	public void setYY_Channel(String yY_Channel) {
		YY_Channel = yY_Channel;
	}
	
	
	
	
}
