/*
 * Extracts the "all_course" entry nested inside "data" and binds it to a list of ClassReviewObject
 * with fastjson.
 */
package com.valvolor.ms.datahandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.ClassReviewObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetClassVideo {

	public static ArrayList<ClassReviewObject> getClassVideos(String json) {
		ArrayList<ClassReviewObject> classVideos = new ArrayList<ClassReviewObject>();
		try {
			JSONObject jObj = new JSONObject(json);
			if (jObj.has("data")) {
				if(Tool.isStringEnable(jObj.getString("data"))){
					JSONObject dataObj = jObj.getJSONObject("data");
					if (dataObj.has("all_course")) {
						if(Tool.isStringEnable(dataObj.getString("all_course"))){
							// all_course is handed to fastjson as its raw string, so it must be a
							// JSON array of course records; a missing or rejected field, or any
							// failure, leaves the empty list.
							classVideos = JSON.parseObject(dataObj.getString("all_course"), new TypeReference<ArrayList<ClassReviewObject>>() {}.getType());
						}
					}
				}
				
			}
		} catch (Exception e) {
			ILog.e("GetClassVideo", "getClassVideoUrl", e);
		}
		return classVideos;
	}
}
