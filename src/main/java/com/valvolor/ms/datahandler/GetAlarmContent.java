/*
 * Turns a JSON array response into a list of AlarmObject. It reads the "list" array of the first
 * element and binds it with fastjson. An empty list comes back when there is nothing to read, and
 * null comes back when parsing throws.
 */
package com.valvolor.ms.datahandler;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AlarmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAlarmContent {

	public static List<AlarmObject> getAlarmJson(String json) {
		List<AlarmObject> list = new ArrayList<AlarmObject>();
		
		try {
			JSONArray array = new JSONArray(json);
			if(array != null && array.length() > 0){
				JSONObject data = array.getJSONObject(0);
				// The list field is skipped when its string form fails Tool.isStringEnable or
				// reads "null" after trimming, so a JSON null value leaves the empty list in
				// place.
				if(data != null && data.has("list") && Tool.isStringEnable(data.getString("list")) && !data.getString("list").trim().equals("null")){
					JSONArray listArray = data.getJSONArray("list");
					if(listArray != null && listArray.length() > 0){
						list = JSON.parseObject(listArray.toString(), new TypeReference<ArrayList<AlarmObject>>(){}.getType());
					}
				}
			}
		} catch (Exception e) {
			Log.e("getAlarmContent", "getAlarmJson");
			e.printStackTrace();
			// Null, unlike the empty list, tells the caller that the payload could not be parsed.
			list = null;
		}
		return list;
	}
}
