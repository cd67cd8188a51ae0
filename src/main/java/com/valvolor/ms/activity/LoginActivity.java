/*
 * Runs the sign-in screen with three routes: account and password, phone number plus SMS code, and
 * third-party authorization through SocialAuthManager. Click handlers check the input and then
 * post a request through HttpHelper. Login answers reach handler as message 1, and
 * handleLoginResult saves the user ids to preferences, schedules lesson reminders and leaves for
 * ValvoLorMainActivity. isPasswordMode picks which form is shown and where errors appear, while
 * authType records which route is running because loginByOAuth and onActivityResult read it later.
 * A Timer drives handler message 3 to count down the resend button, and finishWithAnimation stops
 * it on every exit.
 */
package com.valvolor.ms.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.auth.SocialAuthManager;
import com.valvolor.ms.auth.ShareStatusListener;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback.StringCallback;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetAlarmContent;
import com.valvolor.ms.datahandler.GetLoginData;
import com.valvolor.ms.e.StringBox;
import com.valvolor.ms.util.Alarm;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.SetBeforeTime;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.util.UseString;
import com.valvolor.ms.value.AlarmObject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * initViews dereferences the fields injected from this layout, so onCreate calls it only after
 * super.onCreate.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity{

	@ViewInject(R.id.login_ll_remian2)
	private LinearLayout				passwordErrorLayout;
	@ViewInject(R.id.login_tv_remian2)
	private TextView					passwordErrorText;
	@ViewInject(R.id.login_layout_getbackpass)
	private TextView					getBackPassText;
	@ViewInject(R.id.login_layout_button)
	private Button						loginButton;
	/**
	 * Singleton fetched from SocialAuthManager in initViews and released in onDestroy; startOAuth
	 * and authCallback both go through it.
	 */
	private SocialAuthManager			authHelper;
	/**
	 * Set only from the qqAuthType payload in authCallback and read when that provider's profile
	 * arrives; for the other providers it stays unset.
	 */
	private String						openId;
	/**
	 * Filled by loadAlarmObjects from the server answer, then rewritten by updateAlarmObjects
	 * before the alarms are set.
	 */
	public List<AlarmObject>			alarmObjects;
	/**
	 * Created for each successful code request and null until the first one; the onFinished check
	 * in loginWithCode and the null checks in finishWithAnimation rely on that.
	 */
	Timer								timer;
	TimerTask							timerTask;
	@ViewInject(R.id.tvMenuLine1)
	private TextView					menuLine1Text;
	@ViewInject(R.id.ivMenuLable1)
	private ImageView					menuLabel1Icon;
	@ViewInject(R.id.vMenuLine1)
	private View						menuLine1View;
	@ViewInject(R.id.tvMenuLine2)
	private TextView					menuLine2Text;
	@ViewInject(R.id.ivMenuLable2)
	private ImageView					menuLabel2Icon;
	@ViewInject(R.id.vMenuLine2)
	private View						menuLine2View;
	@ViewInject(R.id.login_layout_1)
	private LinearLayout				passwordLoginLayout;
	@ViewInject(R.id.login_layout_name)
	private EditText					nameEdit;
	@ViewInject(R.id.login_ll_remian)
	private LinearLayout				nameErrorLayout;
	@ViewInject(R.id.login_tv_remian)
	private TextView					nameErrorText;
	@ViewInject(R.id.login_layout_password)
	private EditText					passwordEdit;
	@ViewInject(R.id.login_layout_2)
	private LinearLayout				codeLoginLayout;
	@ViewInject(R.id.editLoginTel)
	private EditText					telEdit;
	@ViewInject(R.id.login_tv_tel_error)
	private TextView					telErrorText;
	@ViewInject(R.id.editLoginCode)
	private EditText					codeEdit;
	@ViewInject(R.id.btnLoginSendCode)
	private Button						sendCodeButton;
	@ViewInject(R.id.login_tv_code_error)
	private TextView					codeErrorText;
	/**
	 * true shows passwordLoginLayout and false shows codeLoginLayout; handleLoginResult also uses
	 * it to choose which error views receive a server message.
	 */
	private boolean						isPasswordMode					= true;

	public void initViews() {
		authHelper = SocialAuthManager.getInstance();
		// Clears a flag shared through MyDB every time this screen is built.
		MyDB.accountFlowDone = false;
		nameEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordLoginLayout.setVisibility(View.VISIBLE);
		codeLoginLayout.setVisibility(View.INVISIBLE);
		nameErrorLayout.setVisibility(View.GONE);
		passwordErrorLayout.setVisibility(View.GONE);
		isPasswordMode = true;
	}
	/**
	 * These codes are passed to authHelper, sent as OAuth_do and handed to ToBindAccountActivity;
	 * they also decide which JSON keys authCallback reads.
	 */
	public final int		weixinAuthType	= 1;
	public final int		qqAuthType		= 2;
	public final int		weiboAuthType	= 3;

	/**
	 * Built on the thread that constructs the activity, so the timer thread and the network
	 * callbacks reach the views through it. Message 1 carries a login status string, message 2
	 * runs onLoginSucceeded, and message 3 is one countdown tick.
	 */
	@SuppressLint("HandlerLeak")
	Handler					handler		= new Handler() {
												@Override
												public void handleMessage(Message msg) {
													switch (msg.what) {
														case 1:
															String status = (String) msg.obj;
															handleLoginResult(status);
															break;
														case 2:
															onLoginSucceeded();
															break;
														case 3:
															// Example: after the tenth tick countdown is 50 and
															// the label shows 50. At 0 the button gets its
															// normal look back and both timer objects are
															// cancelled, so no further ticks arrive.
															if (countdown > 0) {
																sendCodeButton.setText(countdown + "秒后再获取");
															} else {
																sendCodeButton.setText("发送验证码");
																sendCodeButton.setBackgroundResource(R.drawable.shape_send_code_btn);
																sendCodeButton.setEnabled(true);
																timerTask.cancel();
																timer.cancel();
															}
															break;
														default:
													}
													super.handleMessage(msg);
												}
											};

	/**
	 * -1 means password or code login, otherwise it holds one of the auth type codes. The login
	 * button resets it, so a later onActivityResult logs no provider.
	 */
	private int						authType		= -1;
	@Event(value = R.id.btnLoginSendCode)
	private void onbtnLoginSendCodeClick(View view) {
		codeErrorText.setVisibility(View.INVISIBLE);
		telErrorText.setVisibility(View.INVISIBLE);
		String tel = telEdit.getText().toString();
		try {
			// The length is checked first, so only an 11-character string reaches
			// UseString.isPhoneNumber; 10 or 12 characters get the length message.
			if (tel.length() != 11) {
				telErrorText.setText("请输入11位手机号码!");
				telErrorText.setVisibility(View.VISIBLE);
			} else {
				if (!UseString.isPhoneNumber(tel)) {
					telErrorText.setText("请正确输入手机号!");
					telErrorText.setVisibility(View.VISIBLE);
				} else {
					sendVerificationCode(tel);
				}
			}
		} catch (Exception e) {
			Log.e(getPageName(), "checkPhone");
		}
	}

	@Event(value = R.id.loginLayoutActionbarLeft)
	private void onloginLayoutActionbarLeftClick(View view) {

		finishWithAnimation();
	}

	@Event(value = R.id.login_layout_button)
	private void onloginLayoutButtonClick(View view) {
		// 启动登陆采集器
		MobclickAgent.onEvent(this, PageKeys.loginPage);
		// Every path that fails validation dismisses this loading view itself. A request that is
		// sent leaves it showing until handleLoginResult runs, or until onError in loginWithCode.
		sendShowLoading();
		authType = -1;
		nameErrorLayout.setVisibility(View.GONE);
		passwordErrorLayout.setVisibility(View.GONE);
		codeErrorText.setVisibility(View.INVISIBLE);
		telErrorText.setVisibility(View.INVISIBLE);
		if (isPasswordMode) {
			validatePasswordLogin();
		} else {
			String code = codeEdit.getText().toString();
			String tel = telEdit.getText().toString();
			try {
				if (tel.length() != 11) {
					telErrorText.setText("请输入11位手机号码!");
					telErrorText.setVisibility(View.VISIBLE);
					sendDismissLoading();
				} else {
					if (!UseString.isPhoneNumber(tel)) {
						telErrorText.setText("请正确输入手机号!");
						telErrorText.setVisibility(View.VISIBLE);
						sendDismissLoading();
					} else {
						if (!Tool.isStringEnable(code) || !Tool.isStringEnable(tel)) {
							codeErrorText.setText("请输入验证码");
							codeErrorText.setVisibility(View.VISIBLE);
							sendDismissLoading();
						} else {
							loginWithCode(tel, code);
						}
					}
				}
			} catch (Exception e) {
				Log.e(getPageName(), "checkPhone");
			}
		}
	}

	@Event(value = R.id.login_layout_getbackpass)
	private void onloginLayoutGetbackpassClick(View view) {
		openGetBackPassword();
	}

	@Event(value = R.id.loginLayoutregister)
	private void onloginLayoutRegisterClick(View view) {
		openRegister();
	}

	@Event(value = R.id.login_qq_lv)
	private void onloginQqLvClick(View view) {
		authType = qqAuthType;
		startOAuth();
	}

	@Event(value = R.id.login_weibo_lv)
	private void onloginWeiboLvClick(View view) {
		authType = weiboAuthType;
		startOAuth();
	}

	@Event(value = R.id.login_weixin_lv)
	private void onloginWeixinLvClick(View view) {
		authType = weixinAuthType;
		startOAuth();
	}

	@Event(value = R.id.rlMenuLine1)
	private void onrlMenuLine1Click(View view) {
		// Shows the password form and its tab marks and hides the code form and its marks. All
		// four error views are cleared, so messages from the other mode don't linger.
		codeErrorText.setVisibility(View.INVISIBLE);
		telErrorText.setVisibility(View.INVISIBLE);
		passwordLoginLayout.setVisibility(View.VISIBLE);
		menuLabel1Icon.setVisibility(View.VISIBLE);
		menuLine1View.setVisibility(View.VISIBLE);
		codeLoginLayout.setVisibility(View.INVISIBLE);
		menuLabel2Icon.setVisibility(View.INVISIBLE);
		menuLine2View.setVisibility(View.INVISIBLE);
		getBackPassText.setVisibility(View.VISIBLE);
		menuLine1Text.setTextColor(getResources().getColor(R.color.theme1));
		menuLine2Text.setTextColor(getResources().getColor(R.color.personer_fragment_text));
		isPasswordMode = true;
		nameErrorLayout.setVisibility(View.GONE);
		passwordErrorLayout.setVisibility(View.GONE);
	}

	@Event(value = R.id.rlMenuLine2)
	private void onrlMenuLine2Click(View view) {
		// Mirror of onrlMenuLine1Click for the code form; it also hides the get-back-password link
		// while code login is shown.
		codeErrorText.setVisibility(View.INVISIBLE);
		telErrorText.setVisibility(View.INVISIBLE);
		codeLoginLayout.setVisibility(View.VISIBLE);
		menuLabel2Icon.setVisibility(View.VISIBLE);
		menuLine2View.setVisibility(View.VISIBLE);
		passwordLoginLayout.setVisibility(View.INVISIBLE);
		menuLabel1Icon.setVisibility(View.INVISIBLE);
		menuLine1View.setVisibility(View.INVISIBLE);
		getBackPassText.setVisibility(View.INVISIBLE);
		menuLine2Text.setTextColor(getResources().getColor(R.color.theme1));
		menuLine1Text.setTextColor(getResources().getColor(R.color.personer_fragment_text));
		isPasswordMode = false;
		nameErrorLayout.setVisibility(View.GONE);
		passwordErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * Moves each reminder earlier by beforeTime: 1 and 2 are treated as hours, and 5, 15 and 30 as
	 * minutes. Any other value, such as 10, leaves alarmObjects as it is. Callers read the
	 * alarmWathTime preference with a default of 5, so an unset choice means five minutes.
	 */
	public List<AlarmObject> updateAlarmObjects(int beforeTime) {
		switch (beforeTime) {
			case 1:
				alarmObjects = SetBeforeTime.setBeforeTimeHour(beforeTime, alarmObjects);
				break;
			case 2:
				alarmObjects = SetBeforeTime.setBeforeTimeHour(beforeTime, alarmObjects);
				break;
			case 5:
				alarmObjects = SetBeforeTime.setBeforeTimeMin(beforeTime, alarmObjects);
				break;
			case 15:
				alarmObjects = SetBeforeTime.setBeforeTimeMin(beforeTime, alarmObjects);
				break;
			case 30:
				alarmObjects = SetBeforeTime.setBeforeTimeMin(beforeTime, alarmObjects);
				break;
		}
		return alarmObjects;
	}

	public void handleLoginResult(String status) {
		// Exactly "y" counts as success. The ids already held in MyDB are copied to the user
		// preferences, and AUTO_ISCHECK is set, before the reminders are requested and the screen
		// closes.
		if (status.equals("y")) {
			SharedPreferences.Editor editor = MyDB.getUserPrefs(this).edit();
			editor.putString("userUid", MyDB.userId);
			editor.putBoolean("AUTO_ISCHECK", true);
			editor.putString("wxUid", MyDB.wxOpenid);
			editor.putString("qqUid", MyDB.qqOpenid);
			editor.putString("wbUid", MyDB.wbOpenid);
			editor.putString("userPas", MyDB.userPassword);
			editor.apply();
			loadAlarmObjects();
			ILog.makeTextShort("登录成功");	
			finishWithAnimation();
		} else {
			// Any other non-empty text is shown as the error. Text containing 码 goes under the
			// password or code field, and anything else goes under the name or phone field. An
			// empty status shows nothing, but the loading view is still dismissed below.
			if (Tool.isStringEnable(status)) {
				if (isPasswordMode) {
					if (status.contains("码")) {
						passwordErrorText.setText("" + status);
						passwordErrorLayout.setVisibility(View.VISIBLE);
					} else {
						nameErrorText.setText("" + status);
						nameErrorLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (status.contains("码")) {
						codeErrorText.setText("" + status);
						codeErrorText.setVisibility(View.VISIBLE);
					} else {
						telErrorText.setText("" + status);
						telErrorText.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		sendDismissLoading();
	}

	public void loginWithPassword(String username, String password) {
		RequestParams params = new RequestParams(ApiUrls.userLoginUrl);
		// The body is multipart. device_tokens is added only when MyDB holds a non-empty token, so
		// no empty field is sent.
		params.setMultipart(true);
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		nameErrorLayout.setVisibility(View.GONE);
		passwordErrorLayout.setVisibility(View.GONE);
		if (Tool.isStringEnable(MyDB.deviceToken)) {
			params.addBodyParameter("device_tokens", MyDB.deviceToken);
		}
		// Each request replaces pendingRequest, so onDestroy cancels only the latest one. Both
		// outcomes go through handler message 1. A network error feeds a fixed failure text that
		// contains no 码, so it lands under the name field.
		pendingRequest = HttpHelper.postForString(this, params, true, new StringCallback() {
			@Override
			public void onFinished() {
			}
			@Override
			public void onError(Result<String> result) {
				ILog.e(LoginActivity.this.getPageName(), result.getMessage());
				Message msg = handler.obtainMessage(1, "登录失败!");
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String result) {
				String status = GetLoginData.sendLogin(result);
				Message msg = handler.obtainMessage(1, status);
				handler.sendMessage(msg);
			}
		});
	}

	public void loginByOAuth(final String openId, final String name, final String img, final String oauth_json) {
		RequestParams params = new RequestParams(ApiUrls.oauthLoginUrl);
		// weixinAuthType sends its id as unionid and the other providers send it as openid.
		// OAuth_do carries the numeric type, for example "2" for qqAuthType.
		if (authType == weixinAuthType) {
			params.addBodyParameter("unionid", openId);
		} else {
			params.addBodyParameter("openid", openId);
		}
		if (Tool.isStringEnable(MyDB.deviceToken)) {
			params.addBodyParameter("device_tokens", MyDB.deviceToken);
		}
		params.addBodyParameter("OAuth_do", authType + "");
		pendingRequest = HttpHelper.postForString(this, params, true, new StringCallback() {
			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Result<String> result) {
				ILog.makeTextShort("授权失败");
			}

			@Override
			public void onSuccess(String data) {
				ILog.print("ConfigApi.URL_PERSION_LoginByOAuth:" + data);
				if (InternetTool.getInstance().isSuccess(data)) {

					// A status of 0 sends the provider name, avatar, id, raw JSON and authType to
					// ToBindAccountActivity. This screen then closes with a plain finish, so the
					// main screen is not opened from here.
					if (GetLoginData.getLoginStatueByOther(data) == 0) {
						Intent intent = new Intent(LoginActivity.this, ToBindAccountActivity.class);
						intent.putExtra("userName", name);
						intent.putExtra("userHeader", img);
						intent.putExtra("openId", openId);
						intent.putExtra("content", oauth_json);
						intent.putExtra("authType", authType);

						startActivity(intent);
						MyTransition.ComeIn(LoginActivity.this);
						finish();
					} else {

						// Otherwise the same preference keys as in handleLoginResult are written,
						// the user id is posted on EventBus as a StringBox, and the main screen is
						// opened before this one finishes.
						String status = GetLoginData.getLoginInAuth(data);
						if (status.equals("y")) {
							SharedPreferences.Editor editor = MyDB.getUserPrefs(getApplication()).edit();
							editor.putString("userUid", MyDB.userId);
							editor.putString("userPas", MyDB.userPassword);
							editor.putBoolean("AUTO_ISCHECK", true);
							editor.putString("wxUid", MyDB.wxOpenid);
							editor.putString("qqUid", MyDB.qqOpenid);
							editor.putString("wbUid", MyDB.wbOpenid);
							editor.apply();
							ILog.makeText("授权登录成功！");
							EventBus.getDefault().post(new StringBox(MyDB.userId));
							Intent intent = new Intent(LoginActivity.this, ValvoLorMainActivity.class);
							startActivity(intent);
							MyTransition.ComeIn(LoginActivity.this);
							finishWithAnimation();
						} else {
							ILog.makeText("授权登录失败！");
						}
					}

				} else {
					ILog.makeText("授权登录失败！");
				}
			}

		});

	}

	@Override
	public void finishWithAnimation() {
		// Every exit runs through here: the back key, the action bar button, a successful login,
		// and onResume when a user id is present. It always opens ValvoLorMainActivity and cancels
		// any running countdown, so the timer stops posting to handler.
		startActivity(new Intent(this, ValvoLorMainActivity.class));
		MyTransition.ComeOut(this);
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		finish();
	}

	/**
	 * Seconds left before the send-code button works again. The timer thread decrements it and
	 * handler reads it.
	 */
	int		countdown	= 60;

	public void sendVerificationCode(String tel) {
		RequestParams params = new RequestParams(ApiUrls.getVerifyCodeUrl);
		params.setMultipart(true);
		params.addBodyParameter("mobile", tel);
		params.addBodyParameter("type", "login");
		params.addBodyParameter("cat", "app手机网校");
		params.addBodyParameter("tag", Tool.getAppMetaData(this, "APP_TAG"));
		// Disabled before the request so a second tap cannot ask for another code. onError and a
		// refused answer turn it back on; an accepted answer leaves it off for the countdown.
		sendCodeButton.setEnabled(false);
		telErrorText.setVisibility(View.GONE);
		pendingRequest = HttpHelper.postForString(this, params, true, new StringCallback() {
			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Result<String> result) {
				sendCodeButton.setEnabled(true);
				ILog.e(getPageName(), result.getMessage());
				ILog.showMessageDialog(LoginActivity.this, "网络请求失败，请检查网络是否开启");
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only a status field equal to the string "true" counts as a code sent.
					if (jsonObject.has("status") && jsonObject.getString("status").equals("true")) {
						countdown = 60;
						sendCodeButton.setText(countdown + "秒后再获取");
						sendCodeButton.setBackgroundResource(R.drawable.shape_send_code_btn_sending);
						try {
							timer = new Timer();
							timerTask = new TimerTask() {
								@Override
								public void run() {
									countdown--;
									handler.sendEmptyMessage(3);
								}
							};
							// The first tick comes after one second and the rest follow each
							// second. Starting from 60, the sixtieth tick reaches 0, and handler
							// then restores the button.
							timer.schedule(timerTask, 1000, 1000);
						} catch (Exception e) {
							Log.e(getPageName(), "startTask");
						}
					} else {
						sendCodeButton.setEnabled(true);
						String msg = "";
						// msg is read after message, so when both keys exist msg wins. If neither
						// yields text, a fixed prompt is shown instead.
						if (jsonObject.has("message")) {
							msg = jsonObject.getString("message");
						}
						if (jsonObject.has("msg")) {
							msg = jsonObject.getString("msg");
						}
						if (!Tool.isStringEnable(msg)) {
							msg = "请重新输入手机号，手机号未注册";
						}
						telErrorText.setText("" + msg);
						telErrorText.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void loginWithCode(String tel, String code) {
		RequestParams params = new RequestParams(ApiUrls.userLoginYzmUrl);
		params.setMultipart(true);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("code", code);
		if (Tool.isStringEnable(MyDB.deviceToken)) {
			params.addBodyParameter("device_tokens", MyDB.deviceToken);
		}
		params.addBodyParameter("cat", "app手机网校");
		params.addBodyParameter("tag", Tool.getAppMetaData(this, "APP_TAG"));
		// Both buttons stay off while the request runs, and onFinished decides when they come back
		// on.
		sendCodeButton.setEnabled(false);
		loginButton.setEnabled(false);
		pendingRequest = HttpHelper.postForString(this, params, true, new StringCallback() {
			@Override
			public void onFinished() {
				// A running countdown keeps the button off; its last tick turns it back on.
				sendCodeButton.setEnabled(timer == null || countdown <= 0);
				loginButton.setEnabled(true);
			}

			@Override
			public void onError(Result<String> result) {
				sendDismissLoading();
				ILog.showMessageDialog(LoginActivity.this, "网络请求失败，请检查网络是否开启");
			}

			@Override
			public void onSuccess(String result) {
				String status = GetLoginData.sendLogin(result);
				Message msg = handler.obtainMessage(1, status);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Checks run in order: empty name, empty password, then a password length from 4 to 18
	 * inclusive. Example: a 3- or 19-character password gets the mismatch message and no request
	 * is sent, while 4 through 18 characters reach loginWithPassword.
	 */
	public void validatePasswordLogin() {
		String username = String.valueOf(nameEdit.getText());
		String password = String.valueOf(passwordEdit.getText());
		if (username.length() == 0) {
			nameErrorText.setText("帐号不能为空!");
			nameErrorLayout.setVisibility(View.VISIBLE);
			sendDismissLoading();
		} else {
			if (password.length() == 0) {
				passwordErrorText.setText("密码不能为空!");
				passwordErrorLayout.setVisibility(View.VISIBLE);
				sendDismissLoading();
			} else {
				if (password.length() < 4 || password.length() > 18) {
					passwordErrorText.setText("密码不正确");
					passwordErrorLayout.setVisibility(View.VISIBLE);
					sendDismissLoading();
				} else {
					loginWithPassword(username, password);
				}
			}
		}
	}

	/**
	 * Fills alarmObjects with the coming lessons (lastLessonUrl) and sets their reminders. Not kept
	 * in pendingRequest: this screen closes, and onDestroy cancels that, before the answer comes.
	 */
	public void loadAlarmObjects() {
		RequestParams params = new RequestParams(ApiUrls.lastLessonUrl);
		params.addBodyParameter("uid", MyDB.userId);
		HttpHelper.postForString(this, params, false, new StringCallback() {
			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Result<String> result) {
			}

			@Override
			public void onSuccess(String result) {
				alarmObjects = GetAlarmContent.getAlarmJson(result);
				if (alarmObjects != null) {
					// The lead time comes from the alarmWathTime preference, default 5 minutes,
					// and is applied through updateAlarmObjects before Alarm sets the reminders.
					new Alarm(LoginActivity.this, updateAlarmObjects(MyDB.getUserPrefs(LoginActivity.this).getInt("alarmWathTime", 5))).setAlarm();
				}
			}
		});
	}

	/**
	 * Runs on handler message 2. It uses whatever alarmObjects holds at that moment and does not
	 * fetch lessons itself.
	 */
	public void onLoginSucceeded() {
		if (MyDB.getUserPrefs(this) != null) {
			int alarmWatchTime = MyDB.getUserPrefs(this).getInt("alarmWathTime", 5);
			Alarm alarm = new Alarm(this, updateAlarmObjects(alarmWatchTime));
			alarm.setAlarm();
			ILog.makeTextShort("登录成功");
			finishWithAnimation();
		}
	}

	public void openGetBackPassword() {
		startActivity(new Intent(this, GetBackPassWordByPhoneActivity.class));
		MyTransition.ComeIn(this);
	}

	public void openRegister() {
		startActivity(new Intent(this, RegisterActivity.class));
		MyTransition.ComeIn(this);
	}

	/**
	 * authType must already be set; each provider click handler assigns it immediately before
	 * calling this.
	 */
	public void startOAuth() {
		authHelper.login(this, authType, authCallback);
	}

	/**
	 * Called twice per sign-in. Status 1 comes after the provider grants access and triggers
	 * fetchUserInfo with this same listener. Status 2 then brings the profile JSON that feeds
	 * loginByOAuth.
	 */
	private ShareStatusListener	authCallback	= new ShareStatusListener() {

													@Override
													public void notifyStatus(int authType, int status) {
														ILog.makeTextShort("授权取消");
													}

													@Override
													public void notifyMessage(int authType, int status, String data) {
														try {

															if (status == 1) {
																ILog.makeTextShort("授权成功");

																ILog.i(getPageName(), "data1:" + data);
																// Only for qqAuthType is the id taken here, from the
																// status 1 payload; the other providers' ids come
																// from the profile in status 2.
																if (authType == qqAuthType) {
																	JSONObject jsonObject = new JSONObject(data);
																	if (jsonObject.has("openid")) {
																		openId = jsonObject.getString("openid");
																	}
																}
																authHelper.fetchUserInfo(LoginActivity.this, authType, authCallback);

															} else {
																if (status == 2) {
																	ILog.i(getPageName(), "data2:" + data);
																	// 授权完成，同步数据
																	JSONObject jsonObject = new JSONObject(data);
																	// Each provider uses its own keys: unionid, nickname
																	// and headimgurl for weixin; idstr, name and
																	// avatar_hd for weibo; nickname and figureurl_qq_2
																	// plus the saved openId for qq. A missing key throws
																	// JSONException, which is only logged.
																	if (authType == weixinAuthType) {
																		loginByOAuth(jsonObject.getString("unionid"), jsonObject.getString("nickname"), jsonObject.getString("headimgurl"), data);

																	} else if (authType == weiboAuthType) {
																		loginByOAuth(jsonObject.getString("idstr"), jsonObject.getString("name"), jsonObject.getString("avatar_hd"),
																				data);

																	} else if (authType == qqAuthType) {
																		if (Tool.isStringEnable(openId)) {
																			loginByOAuth(openId, jsonObject.getString("nickname"), jsonObject.getString("figureurl_qq_2"), data);
																		} else {
																			ILog.makeTextShort("授权失败,请重新授权");
																		}
																	}
																}
															}
														} catch (JSONException e) {
															ILog.e(getPageName(), e.getMessage());
														}

													}

													@Override
													public void notifyError(int authType, int status, Throwable e) {
														// Falls back to a generic message when the throwable
														// carries no text.
														String errorMessage = e.getMessage();
														if (Tool.isStringEnable(errorMessage)) {
															ILog.makeTextShort(errorMessage);
														} else {
															ILog.makeTextShort("授权失败");
														}
													}

												};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to authHelper; the log lines below only record which provider
		// authType held.
		authHelper.onActivityResult(requestCode, resultCode, data);

		if (authType == weiboAuthType) {
			ILog.print("微博登录返回!");
		} else if (authType == weixinAuthType) {
			ILog.print("微信登录返回!");
		} else if (authType == qqAuthType) {
			ILog.print("QQ登录返回!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the auth helper and cancels the request held in pendingRequest. Earlier
		// requests and the one in loadAlarmObjects are not tracked there.
		if (authHelper != null) {
			authHelper.release();
		}
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finishWithAnimation, so the main screen opens and the timer stops; the
		// key is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithAnimation();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		sendDismissLoading();
		// When MyDB.userId holds text other than the literal "null", the screen closes whenever it
		// becomes visible, including on return from the register or recovery screens.
		if (Tool.isStringEnable(MyDB.userId) && !MyDB.userId.trim().equals("null")) {
			finishWithAnimation();
		}
	}
}
