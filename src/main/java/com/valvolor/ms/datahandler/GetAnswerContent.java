/*
 * Pulls answer-sheet results out of a response whose payload sits under "data": the whole object,
 * the answer-card array, and the zhengquelv, score and flag integers. Each method parses the
 * string afresh, so they can be called in any order on the same response. Failures are logged
 * through ILog and yield that method's default: null, an empty list, 0, or 2 for the flag.
 */
package com.valvolor.ms.datahandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AnswerCardObject;
import com.valvolor.ms.value.AnswerContentObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAnswerContent {
	
	public static AnswerContentObject getAnswerContent(String json) {
		AnswerContentObject answerContentObject = null;
		try {
			JSONObject object = new JSONObject(json);
			String data = object.getString("data");
			if(Tool.isStringEnable(data)){
				// The data value is read as a string and re-parsed as a JSONObject before fastjson
				// binds it, so a data value that is not an object throws and leaves the result
				// null.
				answerContentObject = JSON.parseObject(new JSONObject(data).toString(), new TypeReference<AnswerContentObject>() {}.getType());
			}
		} catch (Exception e) {
			ILog.e("GetAnswerContent", "getAnswerContent", e);
		}
		return answerContentObject;
	}
	
	public static ArrayList<AnswerCardObject> getAnswercard(String json) {
		ArrayList<AnswerCardObject> answercard = new ArrayList<AnswerCardObject>();
		try {
			JSONObject dataJsonObject = new JSONObject(json).getJSONObject("data");
			if(dataJsonObject != null && dataJsonObject.has("answercard")){
				JSONArray answercardArray = dataJsonObject.getJSONArray("answercard");
				if(answercardArray != null && answercardArray.length() > 0){
					// An absent or empty answercard array keeps the preallocated empty list, so
					// callers get an empty list rather than null.
					answercard = JSON.parseObject(answercardArray.toString(), new TypeReference<ArrayList<AnswerCardObject>>() {}.getType());
				}
			}
		} catch (Exception e) {
			ILog.e("GetAnswerContent", "getAnswercard", e);
		}
		return answercard;
	}
	
	public static int getRightCount(String json) {
		int rightCount = 0;
		try {
			JSONObject dataJsonObject = new JSONObject(json).getJSONObject("data");
			if(dataJsonObject != null && dataJsonObject.has("zhengquelv")){
				rightCount = dataJsonObject.getInt("zhengquelv");
			}
		} catch (Exception e) {
			ILog.e("GetAnswerContent", "getRightCount", e);
		}
		return rightCount;
	}
	
	public static int getScore(String json) {
		int score = 0;
		try {
			JSONObject dataJsonObject = new JSONObject(json).getJSONObject("data");
			if(dataJsonObject != null && dataJsonObject.has("score")){
				score = dataJsonObject.getInt("score");
			}
		} catch (Exception e) {
			ILog.e("GetAnswerContent", "getScore", e);
		}
		return score;
	}
	
	public static int getFlag(String json) {
		// The flag defaults to 2 rather than 0 when it is missing or the response cannot be
		// parsed.
		int flag = 2;
		try {
			JSONObject dataJsonObject = new JSONObject(json).getJSONObject("data");
			if(dataJsonObject != null && dataJsonObject.has("flag")){
				flag = dataJsonObject.getInt("flag");
			}
		} catch (Exception e) {
			ILog.e("GetAnswerContent", "flag", e);
		}
		return flag;
	}
	
	
}
