/*
 * Plain serializable holder of one answer option, read and written only through its getters and
 * setters; it has no logic of its own.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

/**
 * One answer option of a question: aid is its id, answer its text.
 */
public class AnswerChooseObject implements Serializable {
	private String aid;
	private String answer;

	public String getAid() {
		return aid;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
