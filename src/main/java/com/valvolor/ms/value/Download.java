/*
 * Row type of the xUtils table "download": each @Column field is stored in the named column, and
 * the other fields live only in memory. Because interrupt and delete carry no @Column, a Download
 * read back from the table always has both false. So they only mean something on the very instance
 * a task is holding.
 */
package com.valvolor.ms.value;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One lesson video download of one user. state: 0 waiting, 1 downloading, 2 done, 3 paused,
 * 4 error, 5 not downloaded. progress is a percentage and fileLength the size in bytes.
 * interrupt and delete are not stored: they tell the running task why it is being cancelled.
 */
@Table(name = "download")
public class Download {

	/**
	 * isId makes this the table key; there is no setter here, so nothing in this class ever
	 * assigns it.
	 */
	@Column(name = "id", isId = true)
	private long id;

	@Column(name = "course_id")
	private String courseId;

	/**
	 * Lets rows of different users share the one table.
	 */
	@Column(name = "user_id")
	private String userId;

	@Column(name = "start_time")
	private long startTime;

	@Column(name = "url")
	private String url;

	@Column(name = "file_name")
	private String fileName;

	@Column(name = "file_save_path")
	private String fileSavePath;

	/**
	 * A percentage from 0 to 100, kept apart from fileLength in bytes: 512 of 2048 bytes read is
	 * 25.
	 */
	@Column(name = "progress")
	private int progress;

	@Column(name = "file_length")
	private long fileLength;

	@Column(name = "state")
	private int state;

	/**
	 * Java's default false applies to both flags whenever an object is built, including one loaded
	 * from the table.
	 */
	private boolean interrupt;
	private boolean delete;

	public long getId() {
		return id;
	}
	public String getCourseId() {
		return courseId;
	}
	public long getStartTime() {
		return startTime;
	}
	public String getUrl() {
		return url;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFileSavePath() {
		return fileSavePath;
	}
	public int getProgress() {
		return progress;
	}
	public long getFileLength() {
		return fileLength;
	}
	public int getState() {
		return state;
	}
	public boolean isInterrupt() {
		return interrupt;
	}
	public boolean isDelete() {
		return delete;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
