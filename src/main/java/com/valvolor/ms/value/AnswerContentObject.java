/*
 * Groups a list of AnswerCardObject entries and a list of AnswerTopicObject entries with four
 * scalar fields into one Serializable value; the setters store the given list references, so
 * changes the caller makes to a list afterwards show through the getters.
 */
package com.valvolor.ms.value;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerContentObject implements Serializable {
	private ArrayList<AnswerCardObject> answercard;
	private String lesson_id;
	private String name;
	/**
	 * qcount is set on its own, so nothing here keeps it equal to the size of answercard or
	 * topicList.
	 */
	private int qcount;
	private String tid;
	private ArrayList<AnswerTopicObject> topicList;
	
	public ArrayList<AnswerCardObject> getAnswercard() {
		return answercard;
	}
	public String getLesson_id() {
		return lesson_id;
	}
	public String getName() {
		return name;
	}
	public int getQcount() {
		return qcount;
	}
	public String getTid() {
		return tid;
	}
	public ArrayList<AnswerTopicObject> getTopicList() {
		return topicList;
	}
	public void setAnswercard(ArrayList<AnswerCardObject> answercard) {
		this.answercard = answercard;
	}
	public void setLesson_id(String lesson_id) {
		this.lesson_id = lesson_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setQcount(int qcount) {
		this.qcount = qcount;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public void setTopicList(ArrayList<AnswerTopicObject> topicList) {
		this.topicList = topicList;
	}
}
