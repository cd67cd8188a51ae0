/*
 * Holds one element of ErrorAnswerObject's ctb_list: aid, q_qid, q_status and s_aid, plus an
 * ErrorAnswerTempObject in test_info, each stored exactly as set.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

public class ErrorAnswerInfoObject implements Serializable {
	private String aid;
	/**
	 * q_qid is an int here but a String in AnswerCardObject, so moving values between the two
	 * needs conversion.
	 */
	private int q_qid;
	private int q_status;
	private String s_aid;
	private ErrorAnswerTempObject test_info;
	
	public String getAid() {
		return aid;
	}
	public int getQ_qid() {
		return q_qid;
	}
	public int getQ_status() {
		return q_status;
	}
	public String getS_aid() {
		return s_aid;
	}
	public ErrorAnswerTempObject getTest_info() {
		return test_info;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public void setQ_qid(int q_qid) {
		this.q_qid = q_qid;
	}
	public void setQ_status(int q_status) {
		this.q_status = q_status;
	}
	public void setS_aid(String s_aid) {
		this.s_aid = s_aid;
	}
	public void setTest_info(ErrorAnswerTempObject test_info) {
		this.test_info = test_info;
	}
}
