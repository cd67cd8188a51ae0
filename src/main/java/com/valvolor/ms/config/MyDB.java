/*
 * Holds process-wide state that screens share through static fields: login identity, UI flags,
 * cached server objects and fixed page addresses. It also has helpers that persist values in the
 * "userInfo" SharedPreferences file. All helpers go through one lazily cached SharedPreferences
 * instance from getUserPrefs. Course progress is stored as five keys per class, each a field name
 * suffixed with the class id, and saveCourseProgress and loadCourseProgress must keep the same key
 * strings. saveSuspend parses a server JSON reply through parseSuspend and stores the result only
 * when a suspend value was found.
 */
package com.valvolor.ms.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valvolor.ms.value.AnswerCardObject;
import com.valvolor.ms.value.ClassObject;
import com.valvolor.ms.value.Course;
import com.valvolor.ms.value.VersionObject;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every member shown is static, so callers use them without an instance.
 */
public class MyDB extends Activity {
	/**
	 * 推送的devicetoken
	 */
	public static String deviceToken = "";
	/**
	 * 注册或找回密码已完成，之前的页面随之关闭
	 */
	public static boolean accountFlowDone = false;
	/**
	 * 首次启动已显示引导页，不再显示启动页
	 */
	public static boolean guideShown = false;
	/**
	 * 列表需要重新加载
	 */
	public static boolean listsStale = false;

	/**
	 * 没有直播课(coursesAlive为0)
	 */
	public static boolean noLiveCourses = true;

	/**
	 * 显示班级卡背标题，关闭提示后为false
	 */
	public static boolean showCardTitle = true;
	
	/**
	 * 日语语法酷APK下载地址
	 */
	public static String grammarCoolApkUrl = ApiUrls.baseUrl + "app/JP_grammarCool.apk";
	/**
	 * Built once from ApiUrls.baseUrl when MyDB is initialized, so a later change to baseUrl is
	 * not reflected here.
	 */
	public static String fiftyYinApkUrl = ApiUrls.baseUrl + "app/50yin/50yin_school_v1.0.0.apk";
	
	/**
	 * 一口价列表地址
	 */
	public static String netschoolIndexUrl = "http://ss.school.example/Public/app/netschool/index.html";
	/**
	 * 专业辅导订购系统
	 */
	public static String bookingSystemUrl = "http://ss.school.example/Public/win8/app/netschool/bookingsystem.html";
	/**
	 * 课程规则
	 */
	public static String ruleUrl = "http://ss.school.example/Public/win8/app/netschool/rule.html";

	/**
	 * 下载App页面
	 */
	public static String downloadPageUrl = "http://www.school.example/app.php?ac=down";
	
	/**
	 * 提问规则
	 */
	public static String questionRuleUrl = "http://school.example/questions.php?mod=rule&type=app";
	/**
	 * 分享的页面(应用下载页)
	 */
	public static String shareUrl = downloadPageUrl;
	/**
	 * 关于我们
	 */
	public static String aboutUrl = "http://ss.school.example/Public/app/netschool/about.html";
	
	/**
	 * Returns the reply's "suspend" integer, or -1 when there is nothing usable. Example:
	 * {"ret":1,"suspend":2} gives 2, while {"ret":0,"suspend":2} gives -1.
	 */
	public static int parseSuspend(String json) {

		int ret = -1;
		try {
			if (json != null) {
				JSONObject dt = new JSONObject(json);
				// A reply whose ret is 0 yields -1 even when it carries suspend. A missing or
				// non-numeric "ret" makes getInt throw, which the catch turns into -1.
				if (dt.getInt("ret") == 0) {
					return ret;
				}
				if (dt.has("suspend")) {
					// A stored suspend of -1 cannot be told apart from "no value", since callers
					// test for -1.
					return dt.getInt("suspend");
				}
			}
		} catch (Exception e) {
		}
		// Reached for null input, unparsable JSON, any JSONException, or a reply with no suspend
		// key.
		return ret;
	}
	/**
	 * suspend值在SharedPreferences中的key
	 */
	public static String suspendKey = "suspend";
	public static SharedPreferences userPrefs = null;

	/**
	 * 更新包信息
	 */
	public static VersionObject versionInfo = null;

	/**
	 * 班级信息
	 */
	public static ClassObject classInfo = null;

	/**
	 * 用户ID
	 */
	public static String userId = "";

	/**
	 * 用户密码
	 */
	public static String userPassword = "";

	/**
	 * 微信openid
	 */
	public static String wxOpenid = "";
	/**
	 * QQ openid
	 */
	public static String qqOpenid = "";

	/**
	 * 微博openid
	 */
	public static String wbOpenid = "";

	/**
	 * 当前练习题ID
	 */
	public static String currentTestId;

	/**
	 * 绑定账号成功
	 */
	public static boolean accountBound = false;

	/**
	 * 显示预约列表顶部提示
	 */
	public static boolean showAppointmentHint = true;


	/**
	 * 当前选中的课程id，用于跳转相关的播放
	 */
	public static String currentCourseId = null;

	/**
	 * 答题卡信息
	 */
	public static ArrayList<AnswerCardObject> answerCards = null;
	
	public static ArrayList<AnswerCardObject> answerCardsBackup = null;
	
	/**
	 * 获取SharedPreferences
	 * @param context 上下文
	 * @return SharedPreferences
	 */
	@SuppressLint("WorldReadableFiles")
	public static SharedPreferences getUserPrefs(Context context) {
		// Only the first call's context is used. Later calls return the cached instance and ignore
		// their argument.
		if (userPrefs == null){
			userPrefs = context.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
		}
		return userPrefs;
	}
	
	/**
	 * 从SharedPreferences读取课程进度
	 */
	public static Course loadCourseProgress(Context context, String classId) {
		// Absent keys fall back to 0 or "". With classId "12", for example, the position is read
		// from "progress12".
		SharedPreferences pd = getUserPrefs(context);
		Course cs = new Course();
		// The key strings here, including "lessionId", must match saveCourseProgress exactly, or
		// the saved progress is never found.
		cs.setPlayPosition(pd.getFloat("progress"+classId, 0));
		cs.setVideoPath(pd.getString("playerPath"+classId, ""));
		cs.setName(pd.getString("playerName"+classId, ""));
		cs.setId(pd.getString("lessionId"+classId, ""));
		cs.setClassId(pd.getString("classId"+classId, ""));
		return cs;
	}
	
	/**
	 * 保存课程进度到SharedPreferences
	 */
	public static void saveCourseProgress(Context context, Course cs) {
		// The key suffix comes from the course's own classId. A null classId is concatenated as
		// "null", giving keys such as "progressnull".
		SharedPreferences.Editor d = getUserPrefs(context).edit();
		String classId = cs.getClassId();
		d.putString("playerName"+classId, cs.getName());
		d.putFloat("progress"+classId, cs.getPlayPosition());
		d.putString("playerPath"+classId, cs.getVideoPath());
		d.putString("lessionId"+classId, cs.getId());
		// The class id is stored under a key that already contains it, so that loadCourseProgress
		// can hand it back on the Course.
		d.putString("classId"+classId, cs.getClassId());
		// apply updates the in-memory preferences at once and writes to disk asynchronously.
		d.apply();
	}
	/**
	 * 保存老师信息
	 * */
	public static void saveTeacherInfo(Context context, String tImg,String tName, String tQq, String tPhone,String tEmail) {
		
		// There is one shared set of t_ keys with no class suffix, so each call overwrites the
		// previous teacher.
		SharedPreferences.Editor d = getUserPrefs(context).edit();
		d.putString("t_url", tImg);
		d.putString("t_name", tName);
		d.putString("t_qq", tQq);	
		d.putString("t_tel", tPhone);
		d.putString("t_email", tEmail);
		d.apply();
	}


	/**
	 * 保存服务器返回的suspend值到SharedPreferences
	 * */
	public static void saveSuspend(Context context, String json) {

		int ret = parseSuspend(json);
		// A result of -1 means nothing was found, so any previously stored suspend value is kept.
		if (ret != -1) {
			SharedPreferences.Editor s = getUserPrefs(context).edit();
			s.putInt(suspendKey, ret).apply();
		}

	}


}
