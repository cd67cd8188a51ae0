/*
 * Holds version and update details in six String fields, three int fields and one boolean, each
 * with a plain getter and setter. It implements Serializable so it can go through Java object
 * serialization. needUp has its own setter, and nothing here derives it from the other fields.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

public class VersionObject implements Serializable{
	/**
	 * These explicit null starts match the Java default for object fields, so they do not change
	 * behaviour.
	 */
	private String ver_number = null;
	private String ver_content = null;
	private String download_link = null;
	private String update_time = null;
	private String ad_pic_link = null;
	private String ad_view_url = null;
	
	/**
	 * A fresh object returns 0 from getAd_show, getForced and getUpdate until their setters run.
	 */
	private int ad_show;
	private int forced;
	private int update;
	
	private boolean needUp = false;
	
	public String getAd_pic_link() {
		return ad_pic_link;
	}
	public int getAd_show() {
		return ad_show;
	}
	public String getAd_view_url() {
		return ad_view_url;
	}
	public String getDownload_link() {
		return download_link;
	}
	public int getForced() {
		return forced;
	}
	public int getUpdate() {
		return update;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public String getVer_content() {
		return ver_content;
	}
	public String getVer_number() {
		return ver_number;
	}
	/**
	 * The is prefix makes bean tools see this property as needUp; it reads false until setNeedUp
	 * is called.
	 */
	public boolean isNeedUp() {
		return needUp;
	}
	public void setAd_pic_link(String ad_pic_link) {
		this.ad_pic_link = ad_pic_link;
	}
	public void setAd_show(int ad_show) {
		this.ad_show = ad_show;
	}
	public void setAd_view_url(String ad_view_url) {
		this.ad_view_url = ad_view_url;
	}
	public void setDownload_link(String download_link) {
		this.download_link = download_link;
	}
	public void setForced(int forced) {
		this.forced = forced;
	}
	public void setNeedUp(boolean needUp) {
		this.needUp = needUp;
	}
	public void setUpdate(int update) {
		this.update = update;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public void setVer_content(String ver_content) {
		this.ver_content = ver_content;
	}
	public void setVer_number(String ver_number) {
		this.ver_number = ver_number;
	}
	
	
}
