/*
 * Holds five String fields with plain getters and setters, each null until set.
 */
package com.valvolor.ms.value;

/**
 * Unlike most value classes here it does not implement Serializable, so Java serialization of it,
 * or of a serialized object holding it in a field, fails with NotSerializableException.
 */
public class ErrorAnswersListObject {
	private String class_id;
	private String class_id_ext;
	private String course_id;
	private String name;
	private String test;
	
	public String getClass_id() {
		return class_id;
	}
	public String getClass_id_ext() {
		return class_id_ext;
	}
	public String getCourse_id() {
		return course_id;
	}
	public String getName() {
		return name;
	}
	public String getTest() {
		return test;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public void setClass_id_ext(String class_id_ext) {
		this.class_id_ext = class_id_ext;
	}
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTest(String test) {
		this.test = test;
	}
}
