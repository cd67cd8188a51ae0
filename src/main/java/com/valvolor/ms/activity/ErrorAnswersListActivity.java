/*
 * Lists the signed-in user's wrong-answer groups, fetched from stageErrorUrl each time the screen
 * resumes, and opens ErrorAnswersActivity for a tapped row. onCreate binds the adapter to the
 * errorAnswers list once. requestErrorAnswers refills that same list and then chooses between
 * showing the list and showing the remainLayout message. onItemClick reads the list by position.
 * With no userId, no request is sent and remainLayout becomes a login prompt, and tapping it opens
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
import com.valvolor.ms.adapter.ErrorAnswersListAdapter;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.datahandler.GetErrorAnswers;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.ErrorAnswersListObject;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_error_answers)
public class ErrorAnswersListActivity extends BaseActivity {

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    @ViewInject(R.id.errorAnswerListView)
    private ListView answerListView;
    @ViewInject(R.id.llRemain)
    private LinearLayout remainLayout;
    @ViewInject(R.id.tvRemain)
    private TextView remainText;
    @ViewInject(R.id.tvRemain2)
    private TextView loginPromptText;

    /**
     * Created in onCreate, before the first onResume, because onSuccess calls notifyDataSetChanged
     * on it.
     */
    private ErrorAnswersListAdapter adapter;
    /**
     * Cleared and refilled in place, never reassigned, so the reference handed to the adapter in
     * onCreate is the same list onItemClick indexes.
     */
    private ArrayList<ErrorAnswersListObject> errorAnswers = new ArrayList<>();

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.errorAnswerListView)
    @SuppressWarnings("unused")
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(ErrorAnswersListActivity.this, ErrorAnswersActivity.class);
        // position indexes the list backing the adapter, so the extras come from the tapped row.
        intent.putExtra("classId", errorAnswers.get(position).getClass_id());
        intent.putExtra("courseId", errorAnswers.get(position).getCourse_id());
        intent.putExtra("class_id_ext", errorAnswers.get(position).getClass_id_ext());
        startActivity(intent);
        MyTransition.ComeIn(ErrorAnswersListActivity.this);
    }

    @Event({R.id.llRemain})
    @SuppressWarnings("unused")
    private void onClick(View v) {
        // remainLayout shows in both the empty-list and logged-out states, but a tap only acts
        // when no userId is set. In the "no wrong answers" state it does nothing.
        if (!Tool.isStringEnable(MyDB.userId)) {
            Intent intent = new Intent(ErrorAnswersListActivity.this, LoginActivity.class);
            startActivity(intent);
            MyTransition.ComeIn(ErrorAnswersListActivity.this);
        }
    }

    /**
     * Runs on every onResume. It either posts uid to stageErrorUrl or, when logged out, fills
     * remainLayout with the login prompt without any request.
     */
    public void requestErrorAnswers() {
        RequestParams params = new RequestParams(ApiUrls.stageErrorUrl);
        params.setMultipart(true);
        if (Tool.isStringEnable(MyDB.userId)) {

            params.addBodyParameter("uid", MyDB.userId);
            // Sent with every request so repeated resumes ask the server for fresh data.
            params.addBodyParameter("no_cache", "true");

            pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    ILog.print("URL_DOASK_Myerror:::" + result);
                    // When isSuccess rejects the reply, errorAnswers and the views are left as
                    // they were and only a dialog is shown.
                    if (InternetTool.getInstance().isSuccess(result)) {
                        // Clearing first keeps repeated resumes from stacking duplicate rows.
                        errorAnswers.clear();
                        errorAnswers.addAll(GetErrorAnswers.getFirstErrorAnwersList(result));

                        adapter.notifyDataSetChanged();
                        // An empty result shows the "no wrong answers" text with the login link
                        // hidden. For example, a reply parsing to 0 items hides the list, while 3
                        // items hide remainLayout.
                        if (errorAnswers.size() == 0) {

                            remainText.setText("您没有做错的题哦");
                            loginPromptText.setVisibility(View.GONE);
                            remainLayout.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE, so the list keeps its space in the
                            // layout while hidden.
                            answerListView.setVisibility(View.INVISIBLE);
                        } else {
                            remainLayout.setVisibility(View.INVISIBLE);
                            answerListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ILog.showMessageDialog(ErrorAnswersListActivity.this, "数据请求失败，请退出后重新进入");
                    }
                    sendDismissLoading();
                }

                @Override
                public void onError(Result<String> result) {
                    ILog.e(getPageName(), result.getMessage());
                    ILog.showMessageDialog(ErrorAnswersListActivity.this, "网络请求失败，请检查网络是否开启");
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Logged-out branch: the text and the link line are both set here, which makes
            // remainLayout the login entry that onClick acts on.
            remainText.setText(Html.fromHtml("<font color='#979797'>要登录才能查看到错题呢~</font>"));
            loginPromptText.setText(Html.fromHtml("<u><font style='font-size:16px' color='#1e93Fa'>去登录</font></u>")); /*有下划线*/
            loginPromptText.setVisibility(View.VISIBLE);
            remainLayout.setVisibility(View.VISIBLE);
            answerListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getResources().getString(R.string.title_activity_error_answers));
        answerListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Stays hidden until a load or the logged-out branch decides which of the list and
        // remainLayout to show.
        answerListView.setVisibility(View.INVISIBLE);

        adapter = new ErrorAnswersListAdapter(ErrorAnswersListActivity.this, errorAnswers);
        answerListView.setAdapter(adapter);
    }

    /** Loads on every return, so a load cancelled by onPause, or a login made meanwhile, shows. */
    @Override
    public void onResume() {
        super.onResume();
        requestErrorAnswers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled here so no callback touches the views after the screen leaves the foreground.
        // onResume starts the load again.
        if (null != pendingRequest) {
            pendingRequest.cancel();
        }
    }
}
