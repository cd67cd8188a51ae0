/*
 * Three parsers share one shape: each reads the top-level "data" array of a response and binds it
 * with fastjson to a list of a different element type. The element types are first-level error
 * lists, error-answer titles and error-answer details. A null input, a missing or empty array, or
 * a parse failure gives back an empty list rather than null, with failures logged through ILog.
 */
package com.valvolor.ms.datahandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.value.ErrorAnswerDetailObject;
import com.valvolor.ms.value.ErrorAnswerObject;
import com.valvolor.ms.value.ErrorAnswersListObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetErrorAnswers {

	public static ArrayList<ErrorAnswersListObject> getFirstErrorAnwersList(
			String json) {
		ArrayList<ErrorAnswersListObject> errorAnswers = new ArrayList<ErrorAnswersListObject>();
		if (json != null) {
			try {
				JSONObject mJSONObject = new JSONObject(json);
				// getJSONArray throws when data is absent or is not an array; the catch below
				// keeps the empty list in that case.
				JSONArray dataArr = mJSONObject.getJSONArray("data");
				if (dataArr != null && dataArr.length() > 0) {
					errorAnswers = JSON.parseObject(dataArr.toString(),
							new TypeReference<ArrayList<ErrorAnswersListObject>>() {
							}.getType());
				}
			} catch (Exception e) {
				// All three methods log the same tag and message text, so a log entry does not by
				// itself say which of the three failed.
				ILog.e("GetErrorAnswers", "Json--->Exception:geErrorAnwersList", e);
			}
		}
		return errorAnswers;
	}

	public static ArrayList<ErrorAnswerObject> getErrorAnwerTitlesList(String json) {
		ArrayList<ErrorAnswerObject> errorAnswerTitles = new ArrayList<ErrorAnswerObject>();
		if (json != null) {
			try {
				JSONObject mJSONObject = new JSONObject(json);
				JSONArray dataArr = mJSONObject.getJSONArray("data");
				if (dataArr != null && dataArr.length() > 0) {
					errorAnswerTitles = JSON.parseObject(dataArr.toString(), new TypeReference<ArrayList<ErrorAnswerObject>>() {}.getType());
				}
			} catch (Exception e) {
				ILog.e("GetErrorAnswers", "Json--->Exception:geErrorAnwersList", e);
			}
		}
		return errorAnswerTitles;
	}
	
	public static ArrayList<ErrorAnswerDetailObject> getErrorAnwersList(String json) {
		ArrayList<ErrorAnswerDetailObject> errorAnswerDetails = new ArrayList<ErrorAnswerDetailObject>();
		if (json != null) {
			try {
				JSONObject mJSONObject = new JSONObject(json);
				JSONArray dataArr = mJSONObject.getJSONArray("data");
				if (dataArr != null && dataArr.length() > 0) {
					errorAnswerDetails = JSON.parseObject(dataArr.toString(), new TypeReference<ArrayList<ErrorAnswerDetailObject>>() {}.getType());
				}
			} catch (Exception e) {
				ILog.e("GetErrorAnswers", "Json--->Exception:geErrorAnwersList", e);
			}
		}
		return errorAnswerDetails;
	}
}
