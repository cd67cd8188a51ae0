/*
 * Holds one topic together with its question entries in q_list, a list of
 * AnswerQuestionContenObject, plus a String list topic_img_list and six scalar fields; with
 * AnswerContentObject's topicList this forms the nesting content, topic, question entry,
 * AnswerQuestionObject.
 */
package com.valvolor.ms.value;

import java.io.Serializable;
import java.util.List;

public class AnswerTopicObject implements Serializable {
	private String id;
	private String mediafile;
	private String poly_id;
	/**
	 * Declared as List, so serializing this object works only when the list placed here and each
	 * of its elements are serializable.
	 */
	private List<AnswerQuestionContenObject> q_list;
	/**
	 * show is an int that reads 0 until set, while sort is a String, so any numeric comparison of
	 * sort needs parsing first.
	 */
	private int show;
	private String sort;
	private String stuff;
	private String topic;
	private List<String> topic_img_list;
	
	public String getId() {
		return id;
	}
	public String getMediafile() {
		return mediafile;
	}
	public String getPoly_id() {
		return poly_id;
	}
	public List<AnswerQuestionContenObject> getQ_list() {
		return q_list;
	}
	public int getShow() {
		return show;
	}
	public String getSort() {
		return sort;
	}
	public String getStuff() {
		return stuff;
	}
	public String getTopic() {
		return topic;
	}
	public List<String> getTopic_img_list() {
		return topic_img_list;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMediafile(String mediafile) {
		this.mediafile = mediafile;
	}
	public void setPoly_id(String poly_id) {
		this.poly_id = poly_id;
	}
	public void setQ_list(List<AnswerQuestionContenObject> q_list) {
		this.q_list = q_list;
	}
	public void setShow(int show) {
		this.show = show;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public void setStuff(String stuff) {
		this.stuff = stuff;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public void setTopic_img_list(List<String> topic_img_list) {
		this.topic_img_list = topic_img_list;
	}
}
