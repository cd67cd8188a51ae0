/*
 * Holds one test entry as eight int fields and three String fields with plain accessors and no
 * checks. It has the same field names and types as ReportListObject but is a separate class, so an
 * instance of one cannot be assigned to the other. WeekCourseInfoObject keeps one instance in its
 * test_list field.
 */
package com.valvolor.ms.value;

public class TestListObject {

	private int done_time;
	private int exam_status;
	private int exam_type;
	private String finrate;
	private int insert_num;
	private String pronum;
	private String protime;
	private int result_id;
	/**
	 * score and the other int fields read 0 until set, so a zero cannot be told apart from a value
	 * that was never given.
	 */
	private int score;
	private int status;
	private int taskID;
	public int getDone_time() {
		return done_time;
	}
	public int getExam_status() {
		return exam_status;
	}
	public int getExam_type() {
		return exam_type;
	}
	public String getFinrate() {
		return finrate;
	}
	public int getInsert_num() {
		return insert_num;
	}
	public String getPronum() {
		return pronum;
	}
	public String getProtime() {
		return protime;
	}
	public int getResult_id() {
		return result_id;
	}
	public int getScore() {
		return score;
	}
	public int getStatus() {
		return status;
	}
	public int getTaskID() {
		return taskID;
	}
	public void setDone_time(int done_time) {
		this.done_time = done_time;
	}
	public void setExam_status(int exam_status) {
		this.exam_status = exam_status;
	}
	public void setExam_type(int exam_type) {
		this.exam_type = exam_type;
	}
	public void setFinrate(String finrate) {
		this.finrate = finrate;
	}
	public void setInsert_num(int insert_num) {
		this.insert_num = insert_num;
	}
	public void setPronum(String pronum) {
		this.pronum = pronum;
	}
	public void setProtime(String protime) {
		this.protime = protime;
	}
	public void setResult_id(int result_id) {
		this.result_id = result_id;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}
	
}
