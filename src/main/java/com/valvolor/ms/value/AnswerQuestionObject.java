/*
 * Carries one question record as twenty-five fields, all String except img_list, a List of String,
 * and number, an int; every method is a plain getter or setter, so the class holds data but
 * enforces no rule between its fields.
 */
package com.valvolor.ms.value;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping any field here makes previously serialized instances fail to deserialize with
 * InvalidClassException.
 */
public class AnswerQuestionObject implements Serializable {
	private String analysis;
	private String cat;
	private String character50;
	/**
	 * countNum, orderNum and rightNum are Strings while number is an int, so only number defaults
	 * to 0; the others default to null and must be parsed before arithmetic, guarding against null
	 * or non-numeric text.
	 */
	private String countNum;
	private String gammarkey;
	private String id;
	/**
	 * img_list is stored as given; Java serialization of this object succeeds only if the List
	 * implementation put here is itself serializable, as ArrayList is.
	 */
	private List<String> img_list;
	private String mainpoint;
	private int number;
	private String orderNum;
	private String qcat;
	private String qtype;
	private String question;
	private String relate_words;
	private String rightNum;
	private String rightanswer;
	private String second_id;
	private String source;
	private String stuff;
	private String third_id;
	private String topic_id;
	private String type;
	/**
	 * updatetime and year are plain Strings with no format enforced, so any comparison or parsing
	 * of them has to happen in the calling code.
	 */
	private String updatetime;
	private String updateuser;
	private String year;
	
	public String getAnalysis() {
		return analysis;
	}
	public String getCat() {
		return cat;
	}
	public String getCharacter50() {
		return character50;
	}
	public String getCountNum() {
		return countNum;
	}
	public String getGammarkey() {
		return gammarkey;
	}
	public String getId() {
		return id;
	}
	public List<String> getImg_list() {
		return img_list;
	}
	public String getMainpoint() {
		return mainpoint;
	}
	public int getNumber() {
		return number;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public String getQcat() {
		return qcat;
	}
	public String getQtype() {
		return qtype;
	}
	public String getQuestion() {
		return question;
	}
	public String getRelate_words() {
		return relate_words;
	}
	public String getRightNum() {
		return rightNum;
	}
	public String getRightanswer() {
		return rightanswer;
	}
	public String getSecond_id() {
		return second_id;
	}
	public String getSource() {
		return source;
	}
	public String getStuff() {
		return stuff;
	}
	public String getThird_id() {
		return third_id;
	}
	public String getTopic_id() {
		return topic_id;
	}
	public String getType() {
		return type;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public String getUpdateuser() {
		return updateuser;
	}
	public String getYear() {
		return year;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	public void setCat(String cat) {
		this.cat = cat;
	}
	public void setCharacter50(String character50) {
		this.character50 = character50;
	}
	public void setCountNum(String countNum) {
		this.countNum = countNum;
	}
	public void setGammarkey(String gammarkey) {
		this.gammarkey = gammarkey;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Keeps the caller's list rather than a copy, so later edits the caller makes to that list are
	 * visible through getImg_list.
	 */
	public void setImg_list(List<String> img_list) {
		this.img_list = img_list;
	}
	public void setMainpoint(String mainpoint) {
		this.mainpoint = mainpoint;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public void setQcat(String qcat) {
		this.qcat = qcat;
	}
	public void setQtype(String qtype) {
		this.qtype = qtype;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public void setRelate_words(String relate_words) {
		this.relate_words = relate_words;
	}
	public void setRightNum(String rightNum) {
		this.rightNum = rightNum;
	}
	public void setRightanswer(String rightanswer) {
		this.rightanswer = rightanswer;
	}
	public void setSecond_id(String second_id) {
		this.second_id = second_id;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setStuff(String stuff) {
		this.stuff = stuff;
	}
	public void setThird_id(String third_id) {
		this.third_id = third_id;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public void setUpdateuser(String updateuser) {
		this.updateuser = updateuser;
	}
	public void setYear(String year) {
		this.year = year;
	}
}
