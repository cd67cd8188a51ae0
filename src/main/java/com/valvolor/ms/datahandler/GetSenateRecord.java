/*
 * Turns a server response into a list of SenateAskTimeRecordObject by taking its "data" array with
 * org.json and handing that array's text to fastjson for typed binding.
 */
package com.valvolor.ms.datahandler;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.value.SenateAskTimeRecordObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSenateRecord {
	private static JSONObject mJSONObject = null;
	private static JSONArray mJSONArray = null;
	public static ArrayList<SenateAskTimeRecordObject> recordList = null;

	/**
	 * Returns null for non-JSON text, a missing "data" array or a binding failure; on success the
	 * same list is also left in the static recordList.
	 */
	public static ArrayList<SenateAskTimeRecordObject> getSenateRecordByResult(
			String result) {
		try {
			mJSONObject = new JSONObject(result);
			mJSONArray = mJSONObject.getJSONArray("data");
			recordList = new ArrayList<SenateAskTimeRecordObject>();
			recordList = JSON.parseObject(mJSONArray.toString(),
					new TypeReference<ArrayList<SenateAskTimeRecordObject>>() {
					}.getType());
			return recordList;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Get_Senate_Record", "getSenateRecord");
		}
		return null;

	}

}
