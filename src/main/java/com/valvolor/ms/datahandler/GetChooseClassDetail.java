/*
 * Binds the "data" array of a response to a list of SpokenLessonObject using fastjson. It returns
 * an empty list when the input, the data field or the array is missing or empty, or when parsing
 * fails.
 */
package com.valvolor.ms.datahandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.SpokenLessonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChooseClassDetail {

	public static List<SpokenLessonObject> getSpokenLessonObjects(String json) {
		List<SpokenLessonObject> spokenLessonObjects = new ArrayList<SpokenLessonObject>();
		try {
			if (Tool.isStringEnable(json)) {
				JSONObject jObj = new JSONObject(json);
				if (jObj.has("data")) {
					// The string form of data is tested with Tool.isStringEnable before it is read
					// as an array; a data value that is not an array throws here and is only
					// logged.
					if(Tool.isStringEnable(jObj.getString("data"))){
						JSONArray dataArr = jObj.getJSONArray("data");
						if (dataArr != null && dataArr.length() > 0) {
							spokenLessonObjects = JSON.parseObject(dataArr.toString(), new TypeReference<ArrayList<SpokenLessonObject>>() {}.getType());
						}
					}
					
				}
			}
		} catch (Exception e) {
			ILog.e("getSpokenLessonObjectsJson--->Exception", "获取口语课失败");e.printStackTrace();
		}
		return spokenLessonObjects;
	}

}
