/*
 * Parses class schedule responses that carry a "ret" status and a "data" array. The month parser
 * reduces the data to the first value of each inner array, and the week parser binds it to
 * ClassWeekListObject items. Both keep the last parsed response in the shared static mJSONObject.
 */
package com.valvolor.ms.datahandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.ClassWeekListObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeekClassCotent {

	private static JSONObject mJSONObject = null;

	/**
	 * 解析整个月的班级数据
	 * @param result
	 *            服务器返回的json
	 * @return data中每一项的第一个值
	 */
	public static String[] getMonthClassCotent(String result) {
		String[] lessonArr = null;
		try {

			if (result == null) {
				mJSONObject = null;
				return null;
			} else {
				mJSONObject = new JSONObject(result);
				// A missing "ret" key throws and is logged, so the method returns null, just as it
				// does when ret is anything other than 1.
				if (1 == mJSONObject.getInt("ret")) {
					String data = mJSONObject.getString("data");
					// org.json renders a JSON null as the text "null", which is why that literal
					// is rejected as well as empty data.
					if (Tool.isStringEnable(data) && !data.equals("null")) {

						JSONArray dataArray = mJSONObject
								.getJSONArray("data");

						lessonArr = new String[dataArray.length()];
						for (int i = 0; i < dataArray.length(); i++) {
							// Each entry must itself be an array; for data [["a",2],["b",3]] the
							// result is {"a","b"}.
							lessonArr[i] = dataArray.getJSONArray(i).getString(0);
						}
					}
				}
			}
		} catch (JSONException e) {
			ILog.e("Json--->GetWeekClassCotent","获取整个月班级信息失败",e);
		}
		return lessonArr;
	}
	
	/**
	 * 解析整个星期的班级数据
	 * 
	 * @param result
	 *            服务器返回的json
	 * @return 当前星期课表课程
	 */
	public static List<ClassWeekListObject> getWeekClassCotent(String result) {
		// Unlike the month parser, every failure path here returns this empty list, never null.
		List<ClassWeekListObject> classWeekList = new ArrayList<ClassWeekListObject>();
		try {

			if (result == null) {
				mJSONObject = null;
				return classWeekList;
			} else {
				mJSONObject = new JSONObject(result);
				int ret = -1;
				if(mJSONObject != null && mJSONObject.has("ret")) {
					ret = mJSONObject.getInt("ret");
				}
				if (1==ret&&mJSONObject.has("data")) {
					JSONArray dataArray = mJSONObject.getJSONArray("data");
					if(null!=dataArray) {
						return JSON.parseObject(dataArray.toString(), new TypeReference<ArrayList<ClassWeekListObject>>() {}.getType());
					}
				}
			}
		} catch (JSONException e) {
			ILog.e("Json--->GetWeekClassCotent","获取整个星期班级信息失败",e);
		}
		return classWeekList;
	}
}
