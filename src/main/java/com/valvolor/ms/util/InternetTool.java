/*
 * Reads common fields from JSON response strings. Each reader swallows parse errors and returns
 * its default, so a null, empty or malformed body gives the same result as a missing field.
 */
package com.valvolor.ms.util;

import org.json.JSONObject;

public class InternetTool {

	private static InternetTool mInstance = null;

	private InternetTool() {
	};

	public static synchronized InternetTool getInstance() {
		if (mInstance == null)
			mInstance = new InternetTool();
		return mInstance;
	}

	public String getMsg(String json) {
		// Used when neither "msg" nor "message" is present; "msg" wins when both are.
		String msg = "请求失败";
		try {
			if (Tool.isStringEnable(json)) {
				JSONObject object = new JSONObject(json);
				if (object.has("msg"))
					msg = object.getString("msg");
				else if (object.has("message"))
					msg = object.getString("message");
			}
		} catch (Exception e) {
			ILog.e("HttpTool", "getMsg", e);
		}

		return msg;
	}

	public String getSoftEnd(String json) {
		String time = null;
		try {
			if (Tool.isStringEnable(json)) {
				JSONObject object = new JSONObject(json);
				if (object.has("softEnd")) {
					time = object.getString("softEnd");
				}
			}
		} catch (Exception e) {
			ILog.e("volley", "getSoftEnd", e);
		}
		return time;
	}

	public boolean isMore(String json) {
		boolean isMore = true;
		try {
			if (Tool.isStringEnable(json)) {
				JSONObject object = new JSONObject(json);
				if (object.has("isMore")
						&& Tool.isStringEnable(object.getString("isMore"))) {
					// getBoolean also accepts the strings "true" and "false"; any other value is
					// logged and isMore stays true.
					isMore = object.getBoolean("isMore");
				}
			}
		} catch (Exception e) {
			ILog.e("volley", "isMore", e);
		}
		return isMore;
	}

	public boolean isSuccess(String json) {
		boolean tag = false;
		try {
			if (Tool.isStringEnable(json)) {
				JSONObject object = new JSONObject(json);
				// getInt also accepts a numeric string, so "1" counts as success; any other value
				// means failure.
				if (object.has("ret") && object.getInt("ret") == 1) {
					tag = true;
				}
			}
		} catch (Exception e) {
			ILog.e("GetAnswerContent", "isSucess", e);
		}
		return tag;
	}

}
