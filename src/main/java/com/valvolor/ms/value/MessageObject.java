/*
 * Plain holder for one message-centre entry plus a flag used only on the device. Every server
 * value except jump is text, so dates stay unparsed and status is tested as a string.
 */
package com.valvolor.ms.value;

/**
 * One message of the message centre. status "0" is unread. beChoosed is the row's selection
 * in choose mode and never comes from the server.
 */
public class MessageObject {
	private String gpmid;
	private String title;
	private String content;
	private String dateline;
	/**
	 * A String, so the unread test compares it with "0" as text, not as a number.
	 */
	private String status;
	private String type;
	/**
	 * The only numeric server field, held as an int.
	 */
	private int jump;
	private String viewurl;
	/**
	 * Defaults to false, so every newly built message starts unselected; toggling it changes
	 * nothing on the server.
	 */
	private boolean beChoosed;

	public String getGpmid() {
		return gpmid;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getDateline() {
		return dateline;
	}
	public String getStatus() {
		return status;
	}
	public String getType() {
		return type;
	}
	public int getJump() {
		return jump;
	}
	public String getViewurl() {
		return viewurl;
	}
	public boolean isBeChoosed() {
		return beChoosed;
	}
	public void setGpmid(String gpmid) {
		this.gpmid = gpmid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setJump(int jump) {
		this.jump = jump;
	}
	public void setViewurl(String viewurl) {
		this.viewurl = viewurl;
	}
	public void setBeChoosed(boolean beChoosed) {
		this.beChoosed = beChoosed;
	}
}
