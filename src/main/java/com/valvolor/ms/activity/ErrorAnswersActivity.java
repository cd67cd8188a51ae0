/*
 * Shows the current user's wrongly answered questions, fetched from the server, and opens a review
 * screen for the one tapped. Class and course ids arrive as optional intent extras; onResume
 * starts requestErrorAnswers when the list is empty or MyDB.listsStale is set. The response either
 * fills errorAnswers, which backs the adapter, or shows a message in remainText. When none of the
 * user, class or course ids pass the check, the same text view shows a login prompt that opens
 * LoginActivity.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.ErrorAnswerAdapter;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.datahandler.GetErrorAnswers;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.ErrorAnswerObject;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_error_answers)
public class ErrorAnswersActivity extends BaseActivity {

    @ViewInject(R.id.errorAnswerListView)
    private ListView errorListView;

    /**
     * Backs answerAdapter and is never reassigned; each successful response clears and refills it.
     */
    private ArrayList<ErrorAnswerObject> errorAnswers = new ArrayList<>();
    private ErrorAnswerAdapter answerAdapter;

    @ViewInject(R.id.llRemain)
    private LinearLayout remainLayout;
    @ViewInject(R.id.tvRemain)
    private TextView remainText;

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;

    private String classId;
    private String classIdExt;
    private String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getResources().getString(R.string.title_activity_error_answers));
        Intent intent = getIntent();
        // Every extra is optional; a missing one leaves its field null.
        if (intent.hasExtra("classId")) {
            classId = intent.getStringExtra("classId");
        }
        if (intent.hasExtra("courseId")) {
            courseId = intent.getStringExtra("courseId");
        }
        if (intent.hasExtra("class_id_ext")) {
            classIdExt = intent.getStringExtra("class_id_ext");
        }
        errorListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Stays hidden until a response decides between the list and the message.
        errorListView.setVisibility(View.INVISIBLE);
        answerAdapter = new ErrorAnswerAdapter(this, errorAnswers);
        errorListView.setAdapter(answerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when nothing is shown yet or MyDB.listsStale is set. An empty result also
        // triggers a new request on every resume.
        if (errorAnswers.size() == 0 || MyDB.listsStale) {
            // The flag is cleared before sending, so one stale signal triggers only one reload.
            MyDB.listsStale = false;
            requestErrorAnswers();
        }
    }

    public void requestErrorAnswers() {
        // One usable value among the three is enough to send the request.
        if (Tool.isStringEnable(MyDB.userId) || Tool.isStringEnable(classId)
                || Tool.isStringEnable(courseId)) {

            RequestParams requestParams = new RequestParams(ApiUrls.stageErrorUrl);

            requestParams.addBodyParameter("uid", MyDB.userId);
            requestParams.addBodyParameter("class_id", classId);
            requestParams.addBodyParameter("course_id", courseId);
            requestParams.addBodyParameter("no_cache", "true");
            // Always requests page 1 with no_cache set.
            requestParams.addBodyParameter("page", "1");

            pendingRequest = HttpHelper.postForString(this, requestParams, true,
                    new ResponseCallback.StringCallback() {

                        @Override
                        public void onSuccess(String result) {
                            ILog.print("URL_PERSION_StageError>detail>::" + result);

                            // Only a response that passes isSuccess replaces the list; a failure
                            // keeps the previous items and shows a dialog.
                            if (InternetTool.getInstance().isSuccess(result)) {
                                errorAnswers.clear();
                                errorAnswers.addAll(GetErrorAnswers.getErrorAnwerTitlesList(result));
                                answerAdapter.notifyDataSetChanged();
                                // An empty result shows the no-errors message in place of the
                                // list.
                                if (errorAnswers.size() == 0) {
                                    remainText.setText("您没有做错的题哦");
                                    remainLayout.setVisibility(View.VISIBLE);
                                    errorListView.setVisibility(View.GONE);
                                } else {
                                    remainLayout.setVisibility(View.GONE);
                                    errorListView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ILog.showMessageDialog(ErrorAnswersActivity.this, "数据请求失败，请退出后重新进入");
                            }
                        }

                        @Override
                        public void onError(Result<String> result) {
                            ILog.e(getPageName(), result.getMessage());
                            ILog.showMessageDialog(ErrorAnswersActivity.this, "网络请求失败，请检查网络是否开启");
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        } else {
            // Login prompt; a tap on this text is handled by onTvRemainClick.
            remainText.setText(Html.fromHtml("<font color='#979797'>需要登录查看</font>&nbsp<u><font color='#1e93Fa'>马上登录</font></u>"));
            remainLayout.setVisibility(View.VISIBLE);
            errorListView.setVisibility(View.GONE);
        }
    }

    @Event(R.id.actionbar_second_left_imb)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.errorAnswerListView)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the class id together with the lesson and test ids of the tapped entry.
        Intent intent = new Intent(this, DoAskReviewByErrorAnswerActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("lessionId", errorAnswers.get(position).getLesson_id());
        intent.putExtra("testId", errorAnswers.get(position).getTest());
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    @Event(R.id.tvRemain)
    private void onTvRemainClick(View view) {
        // The same text view also shows the no-errors message. A tap opens login only when
        // userId fails the check.
        if (!Tool.isStringEnable(MyDB.userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            MyTransition.ComeIn(this);
            // Closes this screen once login has been started.
            this.finish();
        }
    }

    @Override
    public void finishWithAnimation() {
        // Finishes first, then plays the exit transition.
        finish();
        MyTransition.ComeOut(this);
    }
}
