/*
 * Lets the signed-in user link or unlink three third-party accounts (authType 1, 2, 3) to
 * MyDB.userId. A tap on a button either posts an unbind for the stored id or starts a
 * SocialAuthManager login. authListener then receives the login (status 1), asks for user info,
 * and on status 2 passes the id and the raw message to bindAccount. Successful responses write or
 * clear wxUid, qqUid or wbUid in the user prefs, and refreshBindState reloads those keys into MyDB
 * and restyles the buttons. authType and authInProgress are shared by every callback. onResume
 * resets authInProgress and refreshes the buttons.
 */
package com.valvolor.ms.activity.mymore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.auth.SocialAuthManager;
import com.valvolor.ms.auth.ShareStatusListener;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_account_list)
public class BindAccountListActivity extends BaseActivity {

	@ViewInject(R.id.bind_weixin_btn)
	private TextView weixinButton;

	@ViewInject(R.id.bind_qq_btn)
	private TextView qqButton;

	@ViewInject(R.id.bind_weibo_btn)
	private TextView weiboButton;

	@ViewInject(R.id.actionbar_second_title)
	private TextView titleView;

	/**
	 * Created lazily in startAuthLogin, then released and nulled in onDestroy.
	 */
	private SocialAuthManager authManager;
	/**
	 * Carries the openid from the status 1 login message to the status 2 bind step.
	 */
	private String qqOpenId;

	/**
	 * Mirrored from the prefs by refreshBindState. Each flag decides whether a tap unbinds or
	 * starts a login.
	 */
	protected boolean weixinBound = false;
	protected boolean qqBound = false;
	protected boolean weiboBound = false;

	/**
	 * Set when a third-party login starts. It is cleared by onResume, by the unbind callbacks and
	 * by bindAccount's onFinished.
	 */
	private boolean authInProgress = false;

	/**
	 * Response handlers read this when they run, not when the request was sent, so it decides
	 * which prefs key a response writes. A tap refused while authorizing leaves it unchanged.
	 */
	private int authType = -1; // 1-wx 2-qq 3-wb

	@Event(R.id.actionbar_second_mleft)
	private void onActionbarSecondLeftClick(View view) {
		finishWithAnimation();
	}

	@Event(R.id.bind_qq_btn)
	private void onBindQqBtnClick(View view) {
		if (qqBound) {
			// Unbinding neither checks nor sets authInProgress. It only sets authType for the
			// response handler.
			authType = 2;
			// MyDB.qqOpenid holds the stored qqUid, as refreshBindState loads it.
			unbindAccount(MyDB.qqOpenid);
		} else {
			if (!authInProgress) {
				authType = 2;
				authInProgress  = true;
				startAuthLogin();
			} else {
				ILog.makeText("授权中，请稍后...");
			}
		}
	}

	@Event(R.id.bind_weibo_btn)
	private void onBindWeiboBtnClick(View view) {
		if (weiboBound) {
			authType = 3;
			// MyDB.wbOpenid holds the stored wbUid.
			unbindAccount(MyDB.wbOpenid);
		} else {
			if (!authInProgress) {
				authType = 3;
				authInProgress  = true;
				startAuthLogin();
			} else {
				ILog.makeText("授权中，请稍后...");
			}
		}
	}

	@Event(R.id.bind_weixin_btn)
	private void onBindWeixinBtnClick(View view) {
		if (weixinBound) {
			authType = 1;
			// MyDB.wxOpenid holds the stored wxUid.
			unbindAccount(MyDB.wxOpenid);
		} else {
			if (!authInProgress) {
				authType = 1;
				authInProgress  = true;
				// Only type 1 shows the loading indicator before login. It is dismissed in
				// onResume or in an unbind's onFinished.
				sendShowLoading();
				startAuthLogin();
			} else {
				ILog.makeText("授权中，请稍后...");
			}
		}
	}

	/**
	 * Starts the third-party login for authType. Values outside 1–3
	 * do nothing.
	 */
	public void startAuthLogin() {
		if (authType < 1 || authType > 3) {
			return;
		}

		if (authManager == null) {
			authManager = SocialAuthManager.getInstance();
		}

		// Results arrive through authListener. onActivityResult below forwards activity results to
		// the same manager.
		authManager.login(this, authType, authListener);
	}

	public void unbindAccount(String openId) {
		RequestParams params = new RequestParams(ApiUrls.bundlingCancelUrl);
		params.setMultipart(true);

		// For type 1 the same id goes to both unionid and openid. This matches wxUid, which holds
		// the wxUnionid saved by bindAccount.
		if (authType == 1) {
			params.addBodyParameter("unionid", openId);
		}

		params.addBodyParameter("openid", openId);
		params.addBodyParameter("uid", MyDB.userId);
		// Sent as text, for example "2" for type 2.
		params.addBodyParameter("OAuth_do", authType+"");

		if (authType == 1) {
			MobclickAgent.onEvent(this, PageKeys.weChatUnbindPage);
		} else if (authType == 2) {
			MobclickAgent.onEvent(this, PageKeys.qqUnbindPage);
		} else if (authType == 3) {
			MobclickAgent.onEvent(this, PageKeys.weiboUnbindPage);
		}

		pendingRequest = HttpHelper.postForString(this, params, false,
				new ResponseCallback.StringCallback() {

					@Override
					public void onError(Result<String> result) {
						authInProgress  = false;
						ILog.makeTextShort("解绑失败！");
						ILog.e(getPageName(), result.getMessage());
					}

					@Override
					public void onSuccess(String result) {
						authInProgress  = false;
						if (Tool.isStringEnable(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("status")) {
									int status = jsonObject.getInt("status");
									// Status 0 means failure and status 1 clears the prefs key for
									// authType. Any other value shows the not-bound message.
									if (status == 0) {
										ILog.makeText("解绑失败！");
									} else if (status == 1) {
										SharedPreferences sp = MyDB.getUserPrefs(getApplicationContext());
										SharedPreferences.Editor editor = sp.edit();
										if (authType == 1) {
											editor.putString("wxUid", "");
										} else if (authType == 2) {
											editor.putString("qqUid", "");
										} else if (authType == 3) {
											editor.putString("wbUid", "");
										}

										// apply updates the in-memory prefs at once, so
										// refreshBindState below already reads the empty value.
										editor.apply();

										refreshBindState();
										ILog.makeText("解绑成功！");
									} else {
										ILog.makeText("未绑定用户！");
									}
								} else {
									ILog.makeText("解绑失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ILog.makeText("解绑失败！");
							}
						}
					}

					@Override
					public void onFinished() {
						// Runs after success or error, so the indicator from a type 1 login is
						// also cleared here.
						sendDismissLoading();
					}
				});
	}

	public void bindAccount(String openId, String content) {
		RequestParams params = new RequestParams(ApiUrls.bundlingUrl);
		// Unlike unbindAccount, an authType outside 1–3 returns before any event is logged or
		// request is sent.
		if (authType == 1) {
			params.addBodyParameter("unionid", openId);
			MobclickAgent.onEvent(this, PageKeys.weChatBindingPage);
		} else if (authType == 2) {
			MobclickAgent.onEvent(this, PageKeys.qqBindingPage);
		} else if (authType == 3) {
			MobclickAgent.onEvent(this, PageKeys.weiboBindingPage);
		} else {
			return;
		}

		params.addBodyParameter("openid", openId);
		// content is the whole user-info message from the status 2 callback.
		params.addBodyParameter("content", content);
		params.addBodyParameter("uid", MyDB.userId);
		params.addBodyParameter("OAuth_do", authType+"");

		pendingRequest = HttpHelper.postForString(this, params, false,
				new ResponseCallback.StringCallback() {

					@Override
					public void onError(Result<String> result) {
					}

					@Override
					public void onSuccess(String result) {
						if (Tool.isStringEnable(result)) {
							// Extracted before parsing so that both failure branches can show the
							// server's message.
							String tips = InternetTool.getInstance().getMsg(result);

							try {
								JSONObject jsonObject = new JSONObject(result);

								if (jsonObject.has("code")) {
									// On code 1 the id comes from the data object. A missing field
									// throws JSONException before apply, so nothing is saved and
									// the generic failure text is shown.
									if (jsonObject.getInt("code") == 1) {
										JSONObject dataJsonObject = jsonObject.getJSONObject("data");

										SharedPreferences sp = MyDB.getUserPrefs(BindAccountListActivity.this);
										SharedPreferences.Editor editor = sp.edit();
										if (authType == 1) {
											editor.putString("wxUid", dataJsonObject.getString("wxUnionid"));
										} else if (authType == 2) {
											editor.putString("qqUid", dataJsonObject.getString("qqOpenid"));
										} else if (authType == 3) {
											editor.putString("wbUid", dataJsonObject.getString("wbOpenid"));
										}
										editor.apply();
										refreshBindState();
										ILog.makeText("绑定成功！");
									} else {
										if (Tool.isStringEnable(tips)) {
											ILog.makeText(tips);
										} else {
											ILog.makeText("绑定失败！");
										}
									}
								} else {
									if (Tool.isStringEnable(tips)) {
										ILog.makeText(tips);
									} else {
										ILog.makeText("绑定失败！");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ILog.makeText("绑定失败！");
							}
						}
					}

					@Override
					public void onFinished() {
						authInProgress = false;
					}
				});
	}

	/**
	 * Reads the three keys with "" as the default and sets each bound flag by Tool.isStringEnable.
	 * Each button then gets one of two text, color and background sets.
	 */
	private void refreshBindState() {
		MyDB.wxOpenid = MyDB.getUserPrefs(this)
				.getString("wxUid", "");
		MyDB.qqOpenid = MyDB.getUserPrefs(this)
				.getString("qqUid", "");
		MyDB.wbOpenid = MyDB.getUserPrefs(this)
				.getString("wbUid", "");

		if (Tool.isStringEnable(MyDB.wxOpenid)) {
			weixinBound = true;
			weixinButton.setText("解绑");
			weixinButton.setTextColor(getResources().getColor(R.color.main_activity_bottom_text));
			weixinButton.setBackgroundResource(R.drawable.bind_bind_btn);
		} else {
			weixinBound = false;
			weixinButton.setText("未绑定");
			weixinButton.setTextColor(getResources().getColor(R.color.theme1));
			weixinButton.setBackgroundResource(R.drawable.bind_unbind_btn);
		}

		if (Tool.isStringEnable(MyDB.qqOpenid)) {
			qqBound = true;
			qqButton.setText("解绑");
			qqButton.setTextColor(getResources().getColor(R.color.main_activity_bottom_text));
			qqButton.setBackgroundResource(R.drawable.bind_bind_btn);
		} else {
			qqBound = false;
			qqButton.setText("未绑定");
			qqButton.setTextColor(getResources().getColor(R.color.theme1));
			qqButton.setBackgroundResource(R.drawable.bind_unbind_btn);
		}

		if (Tool.isStringEnable(MyDB.wbOpenid)) {
			weiboBound = true;
			weiboButton.setText("解绑");
			weiboButton.setTextColor(getResources().getColor(R.color.main_activity_bottom_text));
			weiboButton.setBackgroundResource(R.drawable.bind_bind_btn);
		} else {
			weiboBound = false;
			weiboButton.setText("未绑定");
			weiboButton.setTextColor(getResources().getColor(R.color.theme1));
			weiboButton.setBackgroundResource(R.drawable.bind_unbind_btn);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (authManager != null) {
			// Lets SocialAuthManager complete a login started in startAuthLogin.
			authManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText(getString(R.string.title_activity_bind_account_list));

        // Cleared on creation. onResume closes the page once it has been set true again.
        MyDB.accountBound = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (authManager != null) authManager.release();
		authManager = null;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Finishing here does not stop the rest of onResume from running.
        if (MyDB.accountBound) {
            finishWithAnimation();
        }
		sendDismissLoading();
		// Returning to this page clears the flag even when no auth result has arrived, so a new
		// login can be started.
		authInProgress = false;
		refreshBindState();
	}

	private ShareStatusListener authListener = new ShareStatusListener() {
		@Override
		public void notifyStatus(int platform, int status) {
			// Any status report is shown as a cancellation, whatever the platform or status.
			ILog.makeTextShort("授权取消");
		}

		@Override
		public void notifyError(int platform, int action, Throwable error) {
			String errorMsg = error.getMessage();
			if (Tool.isStringEnable(errorMsg)) {
				ILog.makeTextShort(errorMsg);
			} else {
				ILog.makeTextShort("授权失败");
			}
		}

		@Override
		public void notifyMessage(int type, int status, String message) {
			try {
				// Two steps share this listener. Status 1 means login succeeded, so user info is
				// requested. Status 2 carries the user-info JSON that is bound.
				if (status == 1) {
					ILog.makeTextShort("授权成功");
					ILog.i(getPageName(), "data1:" + message);
					if (type == 2) {
						JSONObject jsonObject = new JSONObject(message);
						if (jsonObject != null && jsonObject.has("openid")) {
							// QQ's openid is taken from the login message and kept for the status
							// 2 step. fetchUserInfo still runs without it, but the bind is then
							// refused.
							qqOpenId = jsonObject.getString("openid");
						} else {
							ILog.makeTextShort("QQ授权失败,请重新授权");
						}
					}
					authManager.fetchUserInfo(BindAccountListActivity.this, type, authListener);
				} else if (status == 2) {
					JSONObject jsonObject = new JSONObject(message);
					ILog.i(getPageName(), "data2:" + message);
					if (type == 1) {
						// The id comes from a different source per type: "unionid" for 1, "idstr"
						// for 3, and the saved qqOpenId for 2 when "ret" is 0.
						bindAccount(jsonObject.getString("unionid"), message);
					} else if (type == 3) {
						bindAccount(jsonObject.getString("idstr"), message);
					} else if (type == 2) {
						if (Tool.isStringEnable(qqOpenId) && jsonObject.getInt("ret") == 0) {
							bindAccount(qqOpenId, message);
						} else {
							ILog.makeTextShort("授权失败,请重新授权");
						}
					}
				}
			} catch (JSONException e) {
				// A JSON failure is only logged. authInProgress stays set until the next onResume.
				ILog.e(getPageName(), e.getMessage());
			}
		}
	};
}
