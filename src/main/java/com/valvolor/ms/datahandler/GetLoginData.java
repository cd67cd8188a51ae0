/*
 * Interprets responses from the login flow: phone verification, password reset, password login and
 * third-party login, plus a bare status lookup. The login methods copy the uid, password and the
 * wx, qq and wb openids from "data" into static MyDB fields, then post a StringBox with
 * MyDB.userId on the default EventBus. Every method stores its parsed object in the shared static
 * mJSONObject, and all but getLoginStatueByOther also keep the raw string in the public
 * acceptData, so the last call wins.
 */
package com.valvolor.ms.datahandler;

import android.util.Log;

import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.e.StringBox;
import com.valvolor.ms.util.ILog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GetLoginData {

	private static JSONObject mJSONObject = null;
	public static String acceptData = null;

	public static String sendPhone(String json) {
		try {
			acceptData = json;
			mJSONObject = new JSONObject(acceptData);

			if (mJSONObject.has("is_success")
					&& mJSONObject.getString("is_success").equals("y")) {
				return "y";
			} else {
				return "n";
			}
			
		} catch (Exception e) {
			Log.e("Send_Login", "SendPhone");
			return "n";
		}
	}

	public static String sendPassword(String json) {
		try {
			acceptData = json;
			mJSONObject = new JSONObject(acceptData);

			// A missing is_update throws and falls through to the generic failure text; otherwise
			// a value other than "y" returns the server's message.
			if (mJSONObject.getString("is_update").equals("y")) {
				return "y";
			} else {
				return mJSONObject.getString("message");
			}
			
		} catch (Exception e) {
			Log.e("Send_Login", "SendPassWord");
			return "重置密码失败,请稍后再试!";
		}
	}

	public static String sendLogin(String json) {
		String result = "登录失败!";
		try {
			acceptData = json;
			mJSONObject = new JSONObject(acceptData);
			// The checks run in order: a code other than 1 wins first, then a true status with
			// data, then a false status. A response with status true but no data matches none of
			// them and keeps the default failure text.
			if (mJSONObject.has("code") && mJSONObject.getInt("code") != 1) {
				result = mJSONObject.getString("message");
			} else if (mJSONObject.has("status") && mJSONObject.getBoolean("status") && mJSONObject.has("data")) {
				if (mJSONObject.has("coursesAlive")) {
					// A coursesAlive of 0 turns noLiveCourses on and any other value turns it off. If
					// the field is absent, noLiveCourses is left unchanged.
					MyDB.noLiveCourses = mJSONObject.getInt("coursesAlive") == 0 ? true
							: false;
				}
				mJSONObject = mJSONObject.getJSONObject("data");
				if (mJSONObject.has("uid")) {
					MyDB.userId = mJSONObject.getString("uid");
					// Only a uid marks success; a data object without one leaves result at the
					// failure text.
					result = "y";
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
				// This is posted even without a uid, carrying whatever MyDB.userId already
				// held.
				EventBus.getDefault().post(new StringBox(MyDB.userId));
			} else if (!mJSONObject.getBoolean("status")) {
				result = mJSONObject.getString("message");
			}
		} catch (Exception e) {
		}
		// Parse errors are swallowed by the empty catch, so any failure returns the default
		// failure text.
		return result;
	}

	public static String getLoginInAuth(String json) {
		String result = "登录失败!";
		try {
			acceptData = json;
			mJSONObject = new JSONObject(acceptData);
			// Unlike sendLogin, status is read here as an integer and success means status == 1;
			// there is no code check or coursesAlive handling.
			if (mJSONObject.has("status") && mJSONObject.getInt("status") == 1 && mJSONObject.has("data")) {
				mJSONObject = mJSONObject.getJSONObject("data");
				if (mJSONObject.has("uid")) {
					MyDB.userId = mJSONObject.getString("uid");
					result = "y";
				}
				if (mJSONObject.has("password"))
					MyDB.userPassword = mJSONObject.getString("password");
				if (mJSONObject.has("wxOpenid"))
					MyDB.wxOpenid = mJSONObject
							.getString("wxOpenid");
				if (mJSONObject.has("qqOpenid"))
					MyDB.qqOpenid = mJSONObject.getString("qqOpenid");
				if (mJSONObject.has("wbOpenid"))
					MyDB.wbOpenid = mJSONObject.getString("wbOpenid");
				EventBus.getDefault().post(
						new StringBox(MyDB.userId));
			} else if (1 != mJSONObject.getInt("status")) {
				result = mJSONObject.getString("message");
				ILog.print("登录：：" + result);
			}
		} catch (Exception e) {
			ILog.e("Send_Login", "sendLogin", e);
			result = "登陆异常";
		}
		return result;
	}
	
	/**
	 * Returns the "status" value of the response, or 0 if it is missing or unparsable.
	 * */
	public static int getLoginStatueByOther(String json) {

		try {
			mJSONObject = new JSONObject(json);
			if (mJSONObject.has("status")) {
				return mJSONObject.getInt("status");
			} else {
				return 0;
			}
		} catch (Exception e) {
			ILog.e("Send_Login", "sendLogin", e);
			return 0;
		}
	}
}
