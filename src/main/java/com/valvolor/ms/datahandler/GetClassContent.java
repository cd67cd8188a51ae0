/*
 * Reads a class-list response in two ways: getMyClassList binds its "data" array to ClassObject
 * entries, and getMyclassRet sorts the response into a small status code. Both act only when the
 * ret field is non-zero, and both log parse failures under TAG.
 */
package com.valvolor.ms.datahandler;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.value.ClassObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClassContent {
	private static final String TAG = "GetClassContent";

	public static ArrayList<ClassObject> getMyClassList(String json) {
		ArrayList<ClassObject> classList = new ArrayList<ClassObject>();
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getInt("ret") != 0) {
						JSONArray dataArr = jsonObject.getJSONArray("data");
							if(dataArr != null && dataArr.length() > 0){
								classList = JSON.parseObject(dataArr.toString(), new TypeReference<ArrayList<ClassObject>>(){}.getType());
							}
					} 
			} catch (Exception e) {
				Log.e(TAG, "Json--->Exception获取班级信息失败");
				e.printStackTrace();
			}
		}
		return classList;
	}
	
	/**
	 * Returns 0 when ret is 0 or parsing fails, and 1 when ret is non-zero but data is missing or
	 * an empty array. Returns 2 when data holds entries or the input is null. For example,
	 * {"ret":1,"data":[]} gives 1 and {"ret":1,"data":[{}]} gives 2.
	 */
	public static int getMyclassRet(String json){
		int ret = 0;
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getInt("ret") != 0) {
						if(!jsonObject.has("data")){
							ret = 1;
						}else{
							JSONArray dataArr = jsonObject.getJSONArray("data");
							if(dataArr == null || dataArr.length() <= 0){
								ret = 1;
							}else{
								ret = 2;
							}
						}
					} 
			} catch (Exception e) {
				Log.e(TAG, "Json--->Exception获取班级信息失败");
				e.printStackTrace();
			}
		}else{
			ret = 2;
		}
		return ret;
	}
}
