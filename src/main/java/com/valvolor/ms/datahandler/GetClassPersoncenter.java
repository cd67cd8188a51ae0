/*
 * Binds the "data" object of a personal-centre response to a MyPersonCenterObject with fastjson.
 * It returns null when data is absent, is rejected by Tool.isStringEnable, or cannot be parsed.
 */
package com.valvolor.ms.datahandler;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.MyPersonCenterObject;

import org.json.JSONObject;

public class GetClassPersoncenter {

	public static MyPersonCenterObject getClassPersonCenter(String json){
		MyPersonCenterObject personCenterObject = null;
		try{
			JSONObject  jsonObject = new JSONObject(json);
			
			if(jsonObject != null && jsonObject.has("data")){
				if(Tool.isStringEnable(jsonObject.getString("data"))){
					personCenterObject = JSON.parseObject(jsonObject.getJSONObject("data").toString(), new TypeReference<MyPersonCenterObject>() {}.getType());
				}
			}

		}catch (Exception e) {
			// Only a fixed tag and message are logged and the exception itself is not passed on,
			// so the null result is the caller's only sign of failure.
			Log.e("GetClass_personcenter", "getClassPersonCenter");
		}
		return personCenterObject;
	}
}
