/*
 * Decodes registration and verification responses. decodeRegistData copies the account identifiers
 * found under "data" into MyDB and then posts the user id on the default EventBus. sendRegister
 * and sendAuthCode turn a "status" code into an int or a message, and acceptData keeps the last
 * raw text those two received.
 */
package com.valvolor.ms.datahandler;

import android.util.Log;

import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.e.StringBox;
import com.valvolor.ms.util.ILog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegisterJson {

	public static String acceptData = null ;
	private static JSONObject mJSONObject = null;
	public static String TAG = "RegisterJson";
	public static void decodeRegistData(String json){
		try {
			mJSONObject = new JSONObject(json);
			if(mJSONObject.has("data")) {
				mJSONObject = mJSONObject.getJSONObject("data");
				// Only keys present in the response overwrite MyDB; absent ones keep whatever
				// value was there before.
				if (mJSONObject.has("uid")) {
					MyDB.userId = mJSONObject.getString("uid");
				}
				if (mJSONObject.has("password")) {
					MyDB.userPassword = mJSONObject.getString("password");
				}
				if (mJSONObject.has("wxOpenid")) {
					MyDB.wxOpenid = mJSONObject.getString("wxOpenid");
				}
				if (mJSONObject.has("qqOpenid")) {
					MyDB.qqOpenid = mJSONObject.getString("qqOpenid");
				}
				if (mJSONObject.has("wbOpenid")) {
					MyDB.wbOpenid = mJSONObject.getString("wbOpenid");
				}
				// Posted only when a "data" object exists, carrying the earlier userId unchanged
				// if "uid" was absent.
				EventBus.getDefault().post(new StringBox(MyDB.userId));
			}
		} catch (Exception e) {
			ILog.e("RegisterJson","decodeRegistData",e);
		}
	}

	public static int sendRegister(String data) {
		// 2 is returned both for a real status of 2 and for any parse failure or missing "status".
		int status = 2;
		try {
			acceptData = data;
			mJSONObject = new JSONObject(acceptData);
			status = mJSONObject.getInt("status");
		} catch (Exception e) {
			status = 2;
			Log.e(TAG, "SendRegister");
		}
		return status;
	}
	public static String sendAuthCode(String data){
		String statusText = "注册失败";
		try{
			acceptData = data;
			mJSONObject = new JSONObject(acceptData);
			int status = mJSONObject.getInt("status");
			// Codes 1 and 7 both yield the success text, and codes outside 1 to 8 keep the default
			// failure text.
			if (status == 1) {
				statusText  = "成功";
			} else if (status == 2) {
				statusText  = "验证码错误";
			} else if (status == 3) {
				statusText  = "手机已注册";
			} else if (status == 4) {
				statusText  = "注册失败";
			} else if (status == 5) {
				statusText  = "用户名已存在";
			} else if (status == 6) {
				statusText  = "用户名不合法";
			} else if (status == 7) {
				statusText  = "成功";
			} else if (status == 8) {
				statusText  = "绑定失败";
			}
		}catch (Exception e) {
			statusText  = "注册失败";
			Log.e(TAG, "sendAuthCode");
		}
		return statusText;
	}

}
