/*
 * Holds one answer-card entry as five plain fields with matching getters and setters; no method
 * validates or derives anything, so each field reads back exactly what was last set, or null and 0
 * before any set.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

public class AnswerCardObject implements Serializable {
	private String aid;
	private int index;
	private String q_qid;
	private int q_status;
	private String s_aid;
	public String getAid() {
		return aid;
	}
	public int getIndex() {
		return index;
	}
	public String getQ_qid() {
		return q_qid;
	}
	public int getQ_status() {
		return q_status;
	}
	public String getS_aid() {
		return s_aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setQ_qid(String q_qid) {
		this.q_qid = q_qid;
	}
	public void setQ_status(int q_status) {
		this.q_status = q_status;
	}
	public void setS_aid(String s_aid) {
		this.s_aid = s_aid;
	}
}
