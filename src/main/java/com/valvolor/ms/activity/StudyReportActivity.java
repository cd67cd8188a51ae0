/*
 * Shows a class study report as four ring panels: total attendance, live attendance, lesson
 * exercises and unit tests, plus a credit score. onCreate reads an optional class id, fills every
 * panel with zeros, then calls loadReport, which posts uid and class id and redraws the panels
 * from the "data" object of the reply. If the request fails nothing is drawn, so the zero panels
 * remain. The title bar's right button opens the rules page in WebActivity, and tapping the score
 * opens StudyScoreActivity for the same class.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.handmark.pulltorefresh.library.internal.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_study_report)
public class StudyReportActivity extends BaseActivity {

	@ViewInject(R.id.actionbar_second_title)
	private TextView secondTitle;
	@ViewInject(R.id.actionbar_second_right_button)
	private ImageButton rightButton;

	@ViewInject(R.id.study_report_scroe_tv)
	private TextView scoreText;

	@ViewInject(R.id.study_report_report_count_perscent_pb)
	private RoundProgressBar reportProgress;
	@ViewInject(R.id.study_report_report_count_perscent_tv)
	private TextView reportPercentText;
	@ViewInject(R.id.study_report_report_count_txt_tv)
	private TextView reportCountTxt;
	@ViewInject(R.id.study_report_report_count_uptime_tv)
	private TextView reportUptimeText;
	@ViewInject(R.id.study_report_report_time_tv)
	private TextView reportTimeText;
	@ViewInject(R.id.study_report_unreport_time_tv)
	private TextView unreportTimeText;

	@ViewInject(R.id.study_report_live_report_count_perscent_pb)
	private RoundProgressBar liveReportProgress;
	@ViewInject(R.id.study_report_live_report_count_perscent_tv)
	private TextView liveReportPercentText;
	@ViewInject(R.id.study_report_live_report_count_txt_tv)
	private TextView liveReportCountTxt;
	@ViewInject(R.id.study_report_live_report_count_uptime_tv)
	private TextView liveReportUptimeText;
	@ViewInject(R.id.study_report_live_report_time_tv)
	private TextView liveReportTimeText;
	
	
	//测试报告
	@ViewInject(R.id.study_report_test_report_count_perscent_pb)
	private RoundProgressBar testReportProgress;
	@ViewInject(R.id.study_report_test_report_count_perscent_tv)
	private TextView testReportPercentText;
	@ViewInject(R.id.study_report_test_report_count_txt_tv)
	private TextView testReportCountTxt;
	@ViewInject(R.id.study_report_test_report_count_uptime_tv)
	private TextView testReportUptimeText;
	@ViewInject(R.id.study_report_test_report_time_tv)
	private TextView testReportTimeText;
	@ViewInject(R.id.study_report_test_unreport_time_tv)
	private TextView testUnreportTimeText;
	
	
	//单元测试报告
	@ViewInject(R.id.study_report_unittest_report_count_perscent_pb)
	private RoundProgressBar unittestReportProgress;
	@ViewInject(R.id.study_report_unittest_report_count_perscent_tv)
	private TextView unittestReportPercentText;
	@ViewInject(R.id.study_report_unittest_report_count_txt_tv)
	private TextView unittestReportCountTxt;
	@ViewInject(R.id.study_report_unittest_report_count_uptime_tv)
	private TextView unittestReportUptimeText;
	@ViewInject(R.id.study_report_unittest_report_time_tv)
	private TextView unittestReportTimeText;
	@ViewInject(R.id.study_report_unittest_unreport_time_tv)
	private TextView unittestUnreportTimeTv;
	
	
	/**
	 * Optional; when absent, no class_id is sent and StudyScoreActivity receives null.
	 */
	private String classId;

	/**
	 * The ring's maximum is 100, so attendance is a whole percent: 85 fills 85 percent of the ring
	 * and shows "85".
	 */
	private void showLiveReport(int attendance, String dayCount,
			String attendCount) {
		liveReportProgress.setDirection(false);
		liveReportProgress.setMax(100);
		liveReportProgress.setProgress(attendance);
		liveReportPercentText.setText("" + attendance);
		liveReportCountTxt.setText("直播出勤率");
		liveReportUptimeText.setText(String.format(
				getString(R.string.adapter_study_report_uptime), dayCount));
		liveReportTimeText.setText("已报到  " + attendCount + "次");
	}

	/**
	 * Sets up the total-attendance panel: the percent on the ring, dayCount in the uptime string,
	 * and attended and absent counts in the two report-time strings.
	 */
	private void showReport(int attendance, String dayCount, String attendCount,
			String absenceCount) {
		reportProgress.setDirection(false);
		reportProgress.setMax(100);
		reportProgress.setProgress(attendance);
		reportPercentText.setText("" + attendance);
		reportCountTxt.setText("总出勤率");
		reportUptimeText.setText(String.format(
				getString(R.string.adapter_study_report_uptime), dayCount));
		reportTimeText.setText(String.format(
				getString(R.string.adapter_study_report_report_time),
				attendCount));
		unreportTimeText.setText(String.format(
				getString(R.string.adapter_study_report_unreport_time),
				absenceCount));
	}
	/**
	 * 测试报告
	 * @param oneClassNumS
	 * @param oneClassNumAll
	 * @param oneClassNum
	 * @param wOneClassNum
	 */
	private void showTestReport(int oneClassNumS, String oneClassNumAll,
			String oneClassNum, String wOneClassNum) {
		// The ring draws oneClassNumS out of 100; the open count goes into an inline string, and
		// the done and missed counts go into the second pair of report-time strings.
		testReportProgress.setDirection(false);
		testReportProgress.setMax(100);
		testReportProgress.setProgress(oneClassNumS);
		testReportPercentText.setText("" + oneClassNumS);
		testReportCountTxt.setText("一课一练完成率");
		testReportUptimeText.setText("已开放" + oneClassNumAll + "次");
		testReportTimeText.setText(String.format(
				getString(R.string.adapter_study_report_report_time2),
				oneClassNum));
		testUnreportTimeText.setText(String.format(
				getString(R.string.adapter_study_report_unreport_time2),
				wOneClassNum));
	}
	/**
	 * 单元测试
	 * @param completionRate
	 * @param dayCount
	 * @param attendCount
	 * @param absenceCount
	 */
	private void showUnittestReport(int completionRate, String dayCount, String attendCount,
			String absenceCount) {
		// Uses the same uptime resource as the attendance panels, so the unit-test open count is
		// shown in that template.
		unittestReportProgress.setDirection(false);
		unittestReportProgress.setMax(100);
		unittestReportProgress.setProgress(completionRate);
		unittestReportPercentText.setText("" + completionRate);
		unittestReportCountTxt.setText("单元测试完成率");
		unittestReportUptimeText.setText(String.format(
				getString(R.string.adapter_study_report_uptime), dayCount));
		unittestReportTimeText.setText(String.format(
				getString(R.string.adapter_study_report_report_time2),
				attendCount));
		unittestUnreportTimeTv.setText(String.format(
				getString(R.string.adapter_study_report_unreport_time2),
				absenceCount));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent.hasExtra("classId"))
			classId = intent.getStringExtra("classId");

		// The right button is given its icon here, and its click handler sits at the end of this
		// class.
		secondTitle.setText(getString(R.string.title_activity_study_report));

		rightButton.setImageResource(R.drawable.img_study_report_to_rules);
		rightButton.setVisibility(View.VISIBLE);

		// The placeholder score is "0" until the reply supplies one.
		scoreText.setText(String.format(getString(R.string.class_user_scroe_count), "0"));

		// Panels are drawn with zeros before the request, and onError does nothing, so a failed
		// request leaves this zero state on screen.
		showReport(0, "0", "0", "0");
		showLiveReport(0, "0", "0");
		showTestReport(0, "0", "0", "0");
		showUnittestReport(0, "0", "0", "0");

		loadReport();
	}

	public void loadReport() {
		RequestParams params = new RequestParams(ApiUrls.learningReportUrl);
		// class_id is sent only when a non-empty class id came in the intent; uid is always sent.
		if (Tool.isStringEnable(classId))
			params.addBodyParameter("class_id", classId);
		params.addBodyParameter("uid", MyDB.userId);
		// The request handle is kept in pendingRequest.
		pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// A reply with no "data", or where Tool.isStringEnable rejects its text,
					// changes nothing and the zero panels stay.
					if (object.has("data")
							&& Tool.isStringEnable(object.getString("data"))) {
						// If "data" is present but is not a JSON object, this throws and the catch
						// below skips every update.
						JSONObject dataObject = object.getJSONObject("data");
						// Without "score" the score is set back to "0", not left at its last
						// value.
						if (dataObject.has("score")) {
							scoreText.setText(String.format(getString(R.string.class_user_scroe_count),
									dataObject.getString("score")));
						} else {
							scoreText.setText(String.format(getString(R.string.class_user_scroe_count), "0"));
						}

						// Any missing key inside "attend" counts as 0; without "attend" both
						// attendance panels are reset to zero.
						if (dataObject.has("attend")) {
							JSONObject attendObject = dataObject.getJSONObject("attend");

							int attendLive = 0;
							int attendReport = 0;
							int absenceReport = 0;
							int rateReportLive = 0;
							int rateReport = 0;
							int updateCount = 0;
							if (attendObject.has("update_num")) {
								updateCount = attendObject.getInt("update_num");
							}
							if (attendObject.has("l_num")) {
								attendLive = attendObject.getInt("l_num");
							}
							if (attendObject.has("l_num_s")) {
								rateReportLive = attendObject.getInt("l_num_s");
							}
							if (attendObject.has("all_num")) {
								attendReport = attendObject.getInt("all_num");
							}
							if (attendObject.has("all_num_s")) {
								rateReport = attendObject.getInt("all_num_s");
							}
							if (attendObject.has("w_num")) {
								absenceReport = attendObject.getInt("w_num");
							}

							// update_num fills the uptime line on both attendance panels; for
							// example all_num_s 80, update_num 20, all_num 16 and w_num 4 give an
							// 80 percent ring with 20 in the uptime line, 16 attended and 4
							// absent.
							showReport(rateReport, "" + updateCount,
									"" + attendReport, "" + absenceReport);
							showLiveReport(rateReportLive, "" + updateCount,
									"" + attendLive);
						} else {
							showReport(0, "0", "0", "0");
							showLiveReport(0, "0", "0");
						}
						
						
						
						// Any missing key inside "test_info" counts as 0; without it, both test
						// panels are reset to zero.
						if(dataObject.has("test_info")){
							JSONObject testObject=dataObject.getJSONObject("test_info");

							int oneClassNumAll = 0;//一课一练 开放总数
							int oneClassNum = 0;// 一课一练 完成次数
							int oneClassNumS = 0;// 一课一练 完成率
							int wOneClassNum=0;// 一课一练 旷课次数
							int unitClassNumAll = 0;// 单元测试 开放总数
							int unitClassNum = 0;// 单元测试 完成次数
							int unitClassNumS = 0;// 单元测试 完成率
							int wUnitClassNum=0;// 单元测试 旷课次数
							
							if(testObject.has("one_class_num_all")){
								oneClassNumAll=testObject.getInt("one_class_num_all");
							}
							if(testObject.has("one_class_num")){
								oneClassNum=testObject.getInt("one_class_num");
							}
							if(testObject.has("w_one_class_num")){
								wOneClassNum=testObject.getInt("w_one_class_num");
							}
							if(testObject.has("one_class_num_s")){
								oneClassNumS=testObject.getInt("one_class_num_s");
							}
							if(testObject.has("unit_class_num_all")){
								unitClassNumAll=testObject.getInt("unit_class_num_all");
							}
							if(testObject.has("unit_class_num")){
								unitClassNum=testObject.getInt("unit_class_num");
							}
							if(testObject.has("w_unit_class_num")){
								wUnitClassNum=testObject.getInt("w_unit_class_num");
							}
							if(testObject.has("unit_class_num_s")){
								unitClassNumS=testObject.getInt("unit_class_num_s");
							}
							
							// Lesson exercises use the one_class_* keys and unit tests the
							// unit_class_* keys; the *_s value is the ring percent in both cases.
							showTestReport(oneClassNumS, "" + oneClassNumAll,
									"" + oneClassNum, "" + wOneClassNum);
							showUnittestReport(unitClassNumS, "" + unitClassNumAll,
									"" + unitClassNum, "" + wUnitClassNum);
							
						}else{
							showTestReport(0, "0",
									"0", "0");
							showUnittestReport(0, "0",
									"0", "0");
						}
						
						
					}
				} catch (JSONException e) {
					// A parse error is only printed; panels already drawn before the throw keep
					// their new values, and the rest keep their earlier ones.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {
				
			}
			@Override
			public void onError(Result<String> result) {
			}
		});
	}

	@Event(value = R.id.actionbar_second_left, type = View.OnClickListener.class)
	private void onActionbarSecondLeftClick(View v) {
		finishWithAnimation();
	}

	/**
	 * Logs a credit-rule analytics event, then shows MyDB.ruleUrl in WebActivity.
	 */
	@Event(value = R.id.actionbar_second_right_button, type = View.OnClickListener.class)
	private void onActionbarSecondRightButtonClick(View v) {
		MobclickAgent.onEvent(this, PageKeys.classCreditRulePage);

		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", MyDB.ruleUrl);
		intent.putExtra("title", "规则说明");
		startActivity(intent);
		MyTransition.ComeIn(this);
	}

	/**
	 * Logs a credit-record analytics event, then opens the score list for the same class id.
	 */
	@Event(value = R.id.study_report_scroe_layout, type = View.OnClickListener.class)
	private void onStudyReportScroeLayoutClick(View v) {
		MobclickAgent.onEvent(this, PageKeys.classCreditRecordPage);

		Intent intent = new Intent(this, StudyScoreActivity.class);
		intent.putExtra("classId", classId);
		startActivity(intent);
		MyTransition.ComeIn(this);
	}
}
