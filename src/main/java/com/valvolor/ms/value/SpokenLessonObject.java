/*
 * Holds the data for one lesson: String fields for dates, names, room details and ids, plus a
 * TeacherInfoObject, an int course_status, two booleans and two long values. Every accessor only
 * reads or writes its field, with no parsing or validation, so dates and counts stay as the
 * Strings they were set with. The teacher details live in a separate object that this one holds by
 * reference.
 */
package com.valvolor.ms.value;

public class SpokenLessonObject
{
	private String end_date;
	
	private String lession_name;
	
	private String room_name;
	
	private String room_pwd;
	
	/**
	 * 课表id
	 */
	private String schedule_id;
	
	private String start_date;
	
	/**
	 * The setter stores the given reference, so later changes to that TeacherInfoObject are seen
	 * through getTeacherInfo; it stays null until set.
	 */
	private TeacherInfoObject teacherInfo;
	
	private String lesson_id;
	
	private String test;
	
	private String YY_Channel;
	private String class_id;
	/**
	 * Kept as a String, so any numeric comparison needs parsing by the caller, and a null or
	 * non-numeric value then fails.
	 */
	private String max_number;
	private String course_id;
	private String course_name;
	/**
	 * course_status reads 0 and isCancel() returns false until their setters run.
	 */
	private int course_status;
	/**
	 * Holds whatever long the caller passes; nothing here fills it from the clock, so a fresh
	 * object reports 0.
	 */
	private long room_info_get_time;
	private boolean cancel;
	private String report_status;
	private boolean show_room;

	private long timestamp;
	
	public long getTimestamp()
	{
		return timestamp;
	}
	
	public void setTimestamp( long timestamp )
	{
		this.timestamp=timestamp;
	}
	
	public String getClass_id() {
		return class_id;
	}
	public String getCourse_id() {
		return course_id;
	}
	public String getCourse_name() {
		return course_name;
	}
	public int getCourse_status() {
		return course_status;
	}
	/**
	 * The boolean getter uses the is prefix, so bean tools name this property cancel.
	 */
	public boolean isCancel() {
		return cancel;
	}
	public String getMax_number() {
		return max_number;
	}
	public String getYY_Channel() {
		return YY_Channel;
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
	public void setCourse_status(int course_status) {
		this.course_status = course_status;
	}
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
	public void setMax_number(String max_number) {
		this.max_number = max_number;
	}
	public void setYY_Channel(String yY_Channel) {
		YY_Channel = yY_Channel;
	}
	public String getEnd_date()
	{
		return end_date;
	}
	
	public String getLession_name()
	{
		return lession_name;
	}
	
	public String getRoom_name()
	{
		return room_name;
	}
	
	public String getRoom_pwd()
	{
		return room_pwd;
	}
	public long getRoom_info_get_time()
	{
		return room_info_get_time;
	}
	public String getSchedule_id()
	{
		return schedule_id;
	}
	
	public String getStart_date()
	{
		return start_date;
	}
	
	public TeacherInfoObject getTeacherInfo()
	{
		return teacherInfo;
	}
	
	public String getTest()
	{
		return test;
	}
	public String getReport_status() 
	{
		return report_status;
	}
	public void setReport_status(String reportStatus) 
	{
		report_status = reportStatus;
	}
	public void setEnd_date( String end_date )
	{
		this.end_date=end_date;
	}
	
	public void setLession_name( String lession_name )
	{
		this.lession_name=lession_name;
	}
	
	public void setRoom_name( String room_name )
	{
		this.room_name=room_name;
	}
	
	public void setRoom_pwd( String room_pwd )
	{
		this.room_pwd=room_pwd;
	}
	public void setRoom_info_get_time( long roomInfoGetTime )
	{
		room_info_get_time=roomInfoGetTime;
	}
	public void setSchedule_id( String schedule_id )
	{
		this.schedule_id=schedule_id;
	}
	
	public void setStart_date( String start_date )
	{
		this.start_date=start_date;
	}
	
	public void setTeacherInfo( TeacherInfoObject teacherInfo )
	{
		this.teacherInfo=teacherInfo;
	}
	
	public void setTest( String test )
	{
		this.test=test;
	}

	public String getLesson_id() {
		return lesson_id;
	}

	public void setLesson_id(String lesson_id) {
		this.lesson_id = lesson_id;
	}
	
}
