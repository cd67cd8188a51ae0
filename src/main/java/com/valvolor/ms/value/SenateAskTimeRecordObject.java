/*
 * Holds one timed record as six public String fields, each also exposed through a getter and
 * setter, and is Serializable so instances can go through Java object serialization.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

public class SenateAskTimeRecordObject implements Serializable{
	public String id,title,start_time,end_time,status,rem;
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	
	/**
	 * Bean tools see this property as startTime, while the public field keeps the name start_time.
	 */
	public String getStartTime() { return start_time; }
	public void setStartTime(String start_time) { this.start_time = start_time; }
	
	public String getEndTime() { return end_time; }
	public void setEndTime(String end_time) { this.end_time = end_time; }
	
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	
	public String getRem() { return rem; }
	public void setRem(String rem) { this.rem = rem; }
	
}
