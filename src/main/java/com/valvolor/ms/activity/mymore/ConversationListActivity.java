/*
 * A feedback chat page that posts the typed text to ApiUrls.feedAddUrl. On success it adds the
 * text as a user reply to the FeedbackAgent's default conversation, then syncs and redraws.
 * refreshReplies rebuilds the replies list shown by replyAdapter: the conversation's replies,
 * sorted, with a default developer greeting placed first. onCreate clears the unread flag and
 * local notifications, starts a conversation sync whose listener calls refreshReplies, and adds a
 * layout listener that scrolls to the end when the keyboard shrinks the list.
 */
package com.valvolor.ms.activity.mymore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.ConversationAdapter;
import com.valvolor.ms.base.BaseFragmentActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.Tool;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_conversation_list)
public class ConversationListActivity extends BaseFragmentActivity {

	@ViewInject(R.id.actionbar_second_title)
	private TextView titleView;

	@ViewInject(R.id.feed_back_send_btn)
	private TextView sendButton;

	@ViewInject(R.id.feed_back_edit)
	private EditText feedbackEdit;

	@ViewInject(R.id.feed_back_listview)
	private ListView feedbackListView;

	/**
	 * refreshReplies changes this list in place and then notifies the adapter that was built from
	 * it.
	 */
	private List<Reply> replies = new ArrayList<Reply>();

	/**
	 * One third of the display height. A layout that shrinks by more than this is treated as the
	 * keyboard opening. For example, a 1920-pixel display gives 640.
	 */
	private int keyboardThreshold;

	@ViewInject(R.id.item_list)
	private View itemList;

	private FeedbackAgent feedbackAgent;

	private Conversation conversation;

	private ConversationAdapter replyAdapter;

	@Event(R.id.actionbar_second_mleft)
	private void onActionbarSecondLeftClick(View view) {
		finishWithAnimation();
	}

	@Event(R.id.actionbar_second_mright)
	private void onActionbarSecondRightClick(View view) {
		refreshReplies();
	}

	@Event(R.id.feed_back_send_btn)
	private void onFeedBackSendBtnClick(View view) {
		String contentString = feedbackEdit.getText().toString();
		feedbackEdit.clearFocus();

		if (Tool.isStringEnable(contentString)) {
			// Disabled until onFinished so the same text cannot be posted twice while a request
			// is pending.
			sendButton.setClickable(false);

			//反馈内容发送到服务器
			sendFeedback(contentString);
		} else {
			//请输入反馈信息
			ILog.makeTextShort(getResources().getString(
					R.string.feed_back_hint_text));
		}

		// The event is logged on every tap, including empty ones.
		MobclickAgent.onEvent(this, PageKeys.feedbackEnterPage);

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only if some view still holds focus after clearFocus above.
		if (getCurrentFocus() != null) {
			inputMethodManager
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void sendFeedback(final String contentString) {
		MobclickAgent.onEvent(this, PageKeys.feedbackSubmitPage);

		RequestParams params = new RequestParams(ApiUrls.feedAddUrl);
		params.setMultipart(true);

		// uid is added only when a user id is set; the request is sent without it otherwise.
		if (Tool.isStringEnable(MyDB.userId)) {
			params.addBodyParameter("uid", MyDB.userId);
		}
		params.addBodyParameter("memo", contentString);

		pendingRequest = HttpHelper.postForString(this, params, true,
				new ResponseCallback.StringCallback() {

					@Override
					public void onError(Result<String> result) {
						ILog.showMessageDialog(ConversationListActivity.this, "网络请求失败，请检查网络是否开启");
					}

					@Override
					public void onSuccess(String result) {
						if (InternetTool.getInstance().isSuccess(result)) {
							// The text is added to the local conversation only when the server
							// reports success and conversation exists. The box is cleared only in
							// that case.
							if (conversation != null) {
								conversation.addUserReply(contentString);
								feedbackEdit.getEditableText().clear();

								//同步
								feedbackAgent.sync();

								refreshReplies();
							}
						} else {
							MsgDialog msgDialog = new MsgDialog(ConversationListActivity.this);
							msgDialog.setMessage("提交失败，要不再试一次吧？");
							msgDialog.setLeftButton("残忍拒绝", null);
							msgDialog.setRightButton("再试一次", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// A retry resends the same text. The button has already been
									// re-enabled by onFinished at that point.
									sendFeedback(contentString);
								}
							});
							msgDialog.show();
						}
					}

					@Override
					public void onFinished() {
						// Runs after success or error, so the button is usable again whatever the
						// outcome.
						sendButton.setClickable(true);
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText("意见反馈");

		//初始化adapter
		replyAdapter = new ConversationAdapter(this, replies);
		feedbackListView.setAdapter(replyAdapter);

		//清除反馈消息标记
		SharedPreferences sp = MyDB.getUserPrefs(this);
		SharedPreferences.Editor editor = sp.edit();
		// Clears the "fb_msg" flag in the user prefs.
		editor.putBoolean("fb_msg", false);
		editor.apply();
		PushAgent.getInstance(this).clearLocalNotifications();

		//消息列表
		feedbackAgent = new FeedbackAgent(getApplicationContext());
		conversation = feedbackAgent.getDefaultConversation();
		// Both listener callbacks rebuild the list, so replies that arrive later appear without a
		// manual refresh.
		conversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> list) {
				refreshReplies();
			}

			@Override
			public void onReceiveDevReply(List<Reply> list) {
				refreshReplies();
			}
		});

		keyboardThreshold = getWindowManager().getDefaultDisplay().getHeight() / 3;
		itemList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top,
					int right, int bottom, int oldLeft,
					int oldTop, int oldRight, int oldBottom) {
				// Zero bottoms are skipped so that a first layout is not taken for the keyboard.
				// With a threshold of 640, a bottom dropping from 1800 to 1000 (a change of 800)
				// scrolls to the end.
				if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
					if (replies.size() > 5) {
						feedbackListView.setSelection(replies.size()-1);
					}
				}
			}
		});

		refreshReplies();
	}

	public void refreshReplies(){
		feedbackAgent.sync();

		replies.clear();
		// The list shows what the conversation holds right now. Later replies arrive through the
		// sync listener, which calls this method again.
		replies.addAll(conversation.getReplyList());

		// The order comes from Reply's own compareTo.
		Collections.sort(replies);

		if (replies != null) {
			// Inserted after sorting, so the greeting stays first whatever its timestamp. It is
			// rebuilt with the current time on every refresh.
			Reply defaultReply = new Reply(getString(R.string.conversation_default), "-1", "dev_reply", System.currentTimeMillis());
			replies.add(0, defaultReply);
		}

		replyAdapter.notifyDataSetChanged();

		// The count includes the greeting, so six or more rows scroll to the last one.
		if (replies.size() > 5) {
			feedbackListView.setSelection(replies.size()-1);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
