/*
 * Serializable one-field holder: the data member of a reply is read into an AnswerContentObject
 * through its getter and setter.
 */
package com.valvolor.ms.value;

import java.io.Serializable;

/**
 * The ctb_list wrapper of a wrong-answer reply: data is the paper of the wrong questions.
 */
public class ErrorAnswerTempObject implements Serializable {
	private AnswerContentObject data;

	public AnswerContentObject getData() {
		return data;
	}
	public void setData(AnswerContentObject data) {
		this.data = data;
	}
}
