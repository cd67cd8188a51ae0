/*
 * Pairs one AnswerQuestionObject with a list of AnswerChooseObject entries and four String fields,
 * as plain Serializable state whose getters and setters store and return references without
 * copying.
 */
package com.valvolor.ms.value;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerQuestionContenObject implements Serializable {
	private ArrayList<AnswerChooseObject> answer;
	/**
	 * answerlist is a single String held beside the answer list, and nothing here keeps the two in
	 * step.
	 */
	private String answerlist;
	private String qid;
	private AnswerQuestionObject question;
	/**
	 * rightanswer_num is a String, so any numeric use needs parsing that copes with null or
	 * non-numeric text.
	 */
	private String rightanswer_num;
	private String s_aid;
	
	public ArrayList<AnswerChooseObject> getAnswer() {
		return answer;
	}
	public String getAnswerlist() {
		return answerlist;
	}
	public String getQid() {
		return qid;
	}
	public AnswerQuestionObject getQuestion() {
		return question;
	}
	public String getRightanswer_num() {
		return rightanswer_num;
	}
	public String getS_aid() {
		return s_aid;
	}
	public void setAnswer(ArrayList<AnswerChooseObject> answer) {
		this.answer = answer;
	}
	public void setAnswerlist(String answerlist) {
		this.answerlist = answerlist;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public void setQuestion(AnswerQuestionObject question) {
		this.question = question;
	}
	public void setRightanswer_num(String rightanswer_num) {
		this.rightanswer_num = rightanswer_num;
	}
	public void setS_aid(String s_aid) {
		this.s_aid = s_aid;
	}
}
