/*
 * Reads a class-registration response, keeping the last raw string, its parsed object and its ret
 * code in static fields shared by all three methods. getResult depends on that state, so it should
 * follow getClassRegister on the same response: it re-parses the stored string and returns msg
 * only when the stored ret is 0.
 */
package com.valvolor.ms.datahandler;

import com.valvolor.ms.util.ILog;

import org.json.JSONObject;

public class GetClassRegister {

	private static JSONObject mJSONObject = null;
	private static String acceptData = null;
	/**
	 * Holds -1 until getClassRegister reads a ret; a later parse failure returns -1 but leaves the
	 * previously stored value here untouched.
	 */
	private static int ret = -1;

	public static int getClassRegister(String json) {
		try {
			acceptData = json;
			mJSONObject = new JSONObject(acceptData);
			ret = mJSONObject.getInt("ret");
			return ret;

		} catch (Exception e) {
			ILog.e("GetClassRegister", "getClassRegister", e);
			return -1;
		}
	}
	
	//获取报名奖励的积分
	public static String getClassRegisterScore(String json) {
		try {
			acceptData = json;
			mJSONObject = new JSONObject(acceptData);
			mJSONObject = mJSONObject.getJSONObject("data");
			if (mJSONObject.has("score")) {
				return mJSONObject.getString("score");
			}
			// A missing score yields "0", the same string returned on any failure.
			return "0";
		} catch (Exception e) {
			ILog.e("GetClassRegister", "getClassRegister", e);
			return "0";
		}
	}

	public static String getResult() {
		try {
			mJSONObject = new JSONObject(acceptData);
			if (ret == 0) {
				return mJSONObject.getString("msg");
			} else {
				return null;
			}
		} catch (Exception e) {
			ILog.e("GetClassRegister", "getClassRegister", e);
			return null;
		}

	}
}
