/*
 * Holds one booking record and parses a whole records reply into a list of them. paseToList opens
 * the reply with org.json only to reach its "data" array. It then hands that array's text to
 * fastjson, which builds one record per element and fills it through the setters whose names match
 * the element's keys.
 */
package com.valvolor.ms.value;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One booking record. insertdate is epoch seconds as text; a "-" in num marks credit used.
 */
public class AppointmentRecordObject {
	private String title;
	private String content;
	private String insertdate;
	private String num;

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getInsertdate() {
		return insertdate;
	}
	public String getNum() {
		return num;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setInsertdate(String insertdate) {
		this.insertdate = insertdate;
	}
	public void setNum(String num) {
		this.num = num;
	}

	/**
	 * Parses the "data" array of a records reply. Returns null when it cannot be parsed.
	 */
	public static List<AppointmentRecordObject> paseToList(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// The anonymous TypeReference carries the full ArrayList<AppointmentRecordObject>
			// type, so fastjson builds typed records rather than plain maps.
			return JSON.parseObject(object.getJSONArray("data").toString(),
					new TypeReference<ArrayList<AppointmentRecordObject>>() {
					}.getType());
		} catch (Exception e) {
			// Every failure lands here and ends in null, whether the text is not JSON or the reply
			// has no "data" array. Callers need a null check, not only an empty-list check.
			Log.e("AppointmentRecordObject", "paseToList");
		}
		return null;
	}
}
