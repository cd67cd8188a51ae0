/*
 * Flat holder of the user's profile, one String field per key of the user-info reply, with names
 * kept in the reply's own spelling, underscores included. Being Serializable lets a whole profile
 * ride in an Intent extra, which works because every field is a String and String is itself
 * serializable. Nothing here validates or parses anything: each value stays exactly as it was set,
 * and a field never set stays null.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

/**
 * The user's profile from userInfoUrl. It is passed between screens as a Serializable extra.
 */
public class MyPersonCenterObject implements Serializable {
	private String user_name;
	private String head_img;
	/**
	 * Scores, counts and balances are text, so parse them before any arithmetic or comparison; as
	 * strings, "10" sorts before "9".
	 */
	private String total_score;
	private String mes_count;
	private String zao_yuan;
	private String act_coupon;
	/**
	 * One identifier per social sign-in platform, each kept as opaque text.
	 */
	private String wxUnionid;
	private String qqOpenid;
	private String wbOpenid;
	private String realname;
	private String gender;
	private String mobile;
	/**
	 * The birth date is stored as three separate text parts. Building a date means joining and
	 * parsing them, and any part may be null.
	 */
	private String birthyear;
	private String birthmonth;
	private String birthday;
	/**
	 * The place is split the same way, from province and city through residedist to address.
	 */
	private String province;
	private String city;
	private String residedist;
	private String address;

	public String getUser_name() {
		return user_name;
	}
	public String getHead_img() {
		return head_img;
	}
	public String getTotal_score() {
		return total_score;
	}
	public String getMes_count() {
		return mes_count;
	}
	public String getZao_yuan() {
		return zao_yuan;
	}
	public String getAct_coupon() {
		return act_coupon;
	}
	public String getWxUnionid() {
		return wxUnionid;
	}
	public String getQqOpenid() {
		return qqOpenid;
	}
	public String getWbOpenid() {
		return wbOpenid;
	}
	public String getRealname() {
		return realname;
	}
	public String getGender() {
		return gender;
	}
	public String getMobile() {
		return mobile;
	}
	public String getBirthyear() {
		return birthyear;
	}
	public String getBirthmonth() {
		return birthmonth;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getResidedist() {
		return residedist;
	}
	public String getAddress() {
		return address;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}
	public void setMes_count(String mes_count) {
		this.mes_count = mes_count;
	}
	public void setZao_yuan(String zao_yuan) {
		this.zao_yuan = zao_yuan;
	}
	public void setAct_coupon(String act_coupon) {
		this.act_coupon = act_coupon;
	}
	public void setWxUnionid(String wxUnionid) {
		this.wxUnionid = wxUnionid;
	}
	public void setQqOpenid(String qqOpenid) {
		this.qqOpenid = qqOpenid;
	}
	public void setWbOpenid(String wbOpenid) {
		this.wbOpenid = wbOpenid;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setBirthyear(String birthyear) {
		this.birthyear = birthyear;
	}
	public void setBirthmonth(String birthmonth) {
		this.birthmonth = birthmonth;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setResidedist(String residedist) {
		this.residedist = residedist;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
