/*
 * Shows the signed-in user's profile page and handles its menu actions. refreshUserInfo either
 * resets the views to a signed-out state or fetches the profile from the server. Every finished
 * fetch then calls loadTeacherHeadImage, which reads the cached teacher avatar or asks the server
 * for the teacher's details. Sign-out clears the stored user data, redraws the page as signed out
 * and posts a StringBox event. EventBus events flip the message and suggestion badges. Each HTTP
 * call is stored in pendingRequest, so onPause cancels only the most recent one.
 */
package com.valvolor.ms.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.DevModeActivity;
import com.valvolor.ms.activity.LoginActivity;
import com.valvolor.ms.activity.MyMessageActivity;
import com.valvolor.ms.activity.ShareActivity;
import com.valvolor.ms.activity.mymore.ConversationListActivity;
import com.valvolor.ms.activity.mymore.MyMoreActivity;
import com.valvolor.ms.activity.personal.PersonalInfoActivity;
import com.valvolor.ms.activity.senate.SenateAskTimeActivity;
import com.valvolor.ms.apkupdate.ApkUpdater;
import com.valvolor.ms.base.BaseFragment;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.datahandler.GetClassPersoncenter;
import com.valvolor.ms.datahandler.GetLoginStatus;
import com.valvolor.ms.datahandler.GetUserCardInfo;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.dialog.TeacherInfoDialog;
import com.valvolor.ms.download.DownloadManager;
import com.valvolor.ms.e.BooleanIntPair;
import com.valvolor.ms.e.StringBox;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.CheckSD;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.MyPersonCenterObject;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Fields marked with ViewInject are bound from this layout before onViewCreated runs, so they must
 * not be read earlier.
 */
@ContentView(R.layout.fragment_personer)
public class PersonerFragment extends BaseFragment {
    @ViewInject(R.id.status_bar)
    private View statusBar;
    @ViewInject(R.id.main_menu_message_had_iv)
    private ImageView messageBadge;
    @ViewInject(R.id.main_menu_message)
    private View messageLayout;
    private MyPersonCenterObject personCenterInfo;
    @ViewInject(R.id.tv_main_activity_fragment_title)
    private TextView titleText;
    @ViewInject(R.id.main_menu_personImg)
    private ImageView personImg;
    @ViewInject(R.id.main_menu_login_text)
    private TextView loginText;
    @ViewInject(R.id.main_menu_money_sum)
    private View moneyLayout;
    @ViewInject(R.id.main_manu_card_count)
    private TextView cardCountText;
    @ViewInject(R.id.main_manu_money_count)
    private TextView moneyCountText;
    @ViewInject(R.id.more_version_newimg)
    private ImageView versionNewImg;
    @ViewInject(R.id.tv_main_menu_version)
    private TextView versionText;
    @ViewInject(R.id.btn_quit)
    private View quitButton;
    @ViewInject(R.id.main_menu_study)
    private View studyLayout;
    @ViewInject(R.id.main_menu_teacher_head_iv)
    private ImageView teacherHeadImg;
    @ViewInject(R.id.main_menu_suggest_had_iv)
    private ImageView suggestBadge;
    @ViewInject(R.id.persion_to_info_layout)
    private View personToInfoLayout;
    /**
     * Set only by a tap on the teacher menu item. It asks the next teacher-info result, cached or
     * fetched, to open a dialog, and each path resets it once the dialog is shown.
     */
    private boolean teacherInfoPending = false;

    /**
     * Cancels every download first, so none keeps running after the user data is cleared.
     */
    private void stopDownloadsAndLogout() {
        DownloadManager.getInstance().cancelAll();
        logout();
    }

    private void loadTeacherHeadImage() {
        // A non-empty cached avatar URL is drawn at avatarSize pixels. Otherwise the pending flag
        // is cleared before fetching, so this background fetch never opens the teacher dialog.
        String imgUrl = MyDB.getUserPrefs(getActivity()).getString("t_url", "");
        if (Tool.isStringEnable(imgUrl))
            ImageLoader.getInstance().disPlayImageFixXYAndCircle(imgUrl, teacherHeadImg, avatarSize);
        else {
            teacherInfoPending = false;
            requestTeacherInfo();
        }
    }

    private void requestTeacherInfo() {
        // Does nothing while signed out, and hits the network only when hasCachedTeacherInfo
        // reports that one of the five cached fields is empty. That check also shows the dialog
        // itself when all five are cached.
        if (Tool.isStringEnable(MyDB.userId)) {
            MobclickAgent.onEvent(getActivity(), PageKeys.teacherInfoPage);
            if (!hasCachedTeacherInfo()) {
                RequestParams params = new RequestParams(ApiUrls.myTeacherInfoUrl);
                params.setMultipart(true);
                params.addBodyParameter("uid", MyDB.userId);
                pendingRequest = HttpHelper.postForString(getContext(), params, true, new ResponseCallback.StringCallback() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onError(Result<String> result) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (InternetTool.getInstance().isSuccess(result)) {
                                if (jsonObject.has("data")) {
                                    JSONObject json = jsonObject.getJSONObject("data");
                                    // All five keys must be present, or nothing is saved or shown.
                                    // The server's "moble" key is stored under the "t_tel"
                                    // preference by MyDB.saveTeacherInfo.
                                    if (json != null && json.has("name") && json.has("head_img") && json.has("qq") && json.has("moble") && json.has("email")) {
                                        saveTeacherInfo(json.getString("head_img"), json.getString("name"), json.getString("qq"), json.getString("moble"), json.getString("email"));
                                        if (teacherInfoPending) {
                                            teacherInfoPending = false;
                                            new TeacherInfoDialog(getActivity()).setTeacherInfo(json.getString("head_img"), json.getString("name"), json.getString("qq"), json.getString("moble"), json.getString("email")).show();
                                        }
                                        // Runs again now that "t_url" is cached, so the avatar is
                                        // drawn from the new URL. An empty URL would only fetch again.
                                        if (Tool.isStringEnable(json.getString("head_img"))) loadTeacherHeadImage();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged and otherwise ignored; the cache stays
                            // empty, so the next load tries again.
                            ILog.e(getFragmentName(), "URL_GET_MYTEACHER_INFO json error");
                        }
                    }
                });
            }
        }
    }

    private void requestLogout() {
        RequestParams params = new RequestParams(ApiUrls.userLogoutUrl);
        // Only the device token is sent, so the server can drop it for this device.
        params.addBodyParameter("device_tokens", MyDB.deviceToken);
        pendingRequest = HttpHelper.postForString(getContext(), params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
                // Local sign-out is tied to onFinished rather than to the success or error
                // branches, which are both empty.
                clearLoginData();
            }

            @Override
            public void onError(Result<String> result) {
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }

    /**
     * Clears userId before calling refreshUserInfo, so that call takes the signed-out branch and
     * makes no request.
     */
    private void clearLoginData() {
        // clear user data
        MobclickAgent.onEvent(getActivity(), PageKeys.logoutPage);
        // Marks shared lists as outdated so other screens reload them for the next user.
        MyDB.listsStale = true;
        GetUserCardInfo.clearAll();
        SharedPreferences.Editor editor = MyDB.getUserPrefs(getActivity()).edit();
        MyDB.userId = "";
        personCenterInfo = null;
        // Turns off auto login and writes the now-empty uid, so a restart does not sign the user
        // back in.
        editor.putBoolean("AUTO_ISCHECK", false);
        editor.putString("userUid", MyDB.userId);
        editor.putBoolean("FirstComeOn", true);
        editor.apply();
        // Blank teacher fields make hasCachedTeacherInfo return false, which forces a fresh fetch
        // after the next login.
        MyDB.saveTeacherInfo(getActivity(), "", "", "", "", "");
        refreshUserInfo();
        // The empty StringBox also reaches onEventUserLogin here, which reloads the download list.
        EventBus.getDefault().post(new StringBox(""));
    }

    @SuppressLint("WorldReadableFiles")
    public void initSdCardIfLogin() {
        // The SD card is set up only for a signed-in user; onResume calls this before refreshing
        // the profile.
        if (GetLoginStatus.getLogin(getActivity())) {
            CheckSD.initSDCard(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The update badge shows only when an update is flagged and both the change text and the
        // download link are non-empty. onRlVersionClick later reads this badge as its update
        // signal.
        if (MyDB.versionInfo != null && MyDB.versionInfo.isNeedUp() && Tool.isStringEnable(MyDB.versionInfo.getVer_content()) && Tool.isStringEnable(MyDB.versionInfo.getDownload_link())) {
            versionNewImg.setVisibility(View.VISIBLE);
        } else {
            versionNewImg.setVisibility(View.INVISIBLE);
        }
        // The "fb_msg" preference drives the suggestion badge; setUserVisibleHint re-reads it each
        // time the page becomes visible.
        if (MyDB.getUserPrefs(getContext()).getBoolean("fb_msg", false)) {
            suggestBadge.setVisibility(View.VISIBLE);
        } else {
            suggestBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is never kept: the activity is forced back to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ILog.i("onConfigurationChanged", "ORIENTATION_PORTRAIT");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onStart. Unregistering here, not in onStop, keeps badge
        // events arriving while the page is in the background.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNewMessage(BooleanIntPair pair) {
        // Events can arrive before the views are injected, so they are dropped until both badges
        // exist.
        if (suggestBadge == null || messageBadge == null) return;
        // A count of exactly 1 marks new feedback and lights the suggestion badge; any other count
        // lights the message badge. For example, (true, 1) shows the suggestion badge, (true, 3)
        // shows the message badge, and a false flag hides both.
        if (pair.getFlag()) {
            if (pair.getCount() == 1) {
                suggestBadge.setVisibility(View.VISIBLE);
            } else {
                messageBadge.setVisibility(View.VISIBLE);
            }
        } else {
            suggestBadge.setVisibility(View.GONE);
            messageBadge.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEventUserLogin(StringBox box) {
        // Runs for any StringBox, including the empty one posted on sign-out, and reloads the
        // download list.
        DownloadManager.getInstance().loadDownloads();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());
        // Drops the latest request so its callbacks do not update views while the page is paused.
        if (pendingRequest != null) pendingRequest.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getFragmentName());
        // The refresh runs only while the base class marks this fragment as active, so hidden
        // pages skip the network call.
        if (active) {
            initSdCardIfLogin();
            refreshUserInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check lets onStart run
        // again after a stop.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }
        titleText.setText(getString(R.string.fragment_personer_name));
        // 40 dp converted to pixels. All avatar drawing uses this size, and it is set here before
        // onResume can trigger any drawing.
        avatarSize = DensityUtil.dip2px(40);
        versionText.setText("V" + Tool.getVersion(getActivity()));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Guards the same preference as onActivityCreated. This callback can run before the
            // view exists, and only a true hint touches suggestBadge.
            if (MyDB.getUserPrefs(getContext()).getBoolean("fb_msg", false)) {
                suggestBadge.setVisibility(View.VISIBLE);
            } else {
                suggestBadge.setVisibility(View.GONE);
            }
        }
    }

    @Event(R.id.btn_quit)
    private void onBtnQuitClick(View view) {
        MsgDialog dialog = new MsgDialog(getActivity());
        // With active downloads, the confirm button also cancels them; otherwise it only signs
        // out.
        if (DownloadManager.getInstance().hasDownloading()) {
            dialog.setMessage("你有未完成的下载任务，确定暂停任务，并退出登录吗？");
            dialog.setLeftButton("取消", null);
            dialog.setRightButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopDownloadsAndLogout();
                }
            });
            dialog.show();
        } else {
            dialog.setMessage("确定退出登录吗？");
            dialog.setLeftButton("取消", null);
            dialog.setRightButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logout();
                }
            });
            dialog.show();
        }
    }

    @Event(R.id.main_menu_login_text)
    private void onMainMenuLoginClick(View view) {
        // Opens the login screen only when no user is stored or the label still shows the
        // signed-out text, so a tap on the user name does nothing.
        if (MyDB.userId.equals("") || loginText.getText().equals("未登录")) {
            MyDB.listsStale = true;
            gotoLogin();
        }
    }

    @Event(R.id.main_menu_message)
    private void onMainMenuMessageClick(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.myNoticePage);
        // The badge is hidden before the activity opens; a later badge event or profile refresh
        // can show it again.
        messageBadge.setVisibility(View.GONE);
        startActivity(new Intent(getActivity(), MyMessageActivity.class));
        MyTransition.ComeIn(getActivity());
    }

    @Event(R.id.main_menu_senate)
    private void onMainMenuSenateClick(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.deanPage);
        startActivity(new Intent(getActivity(), SenateAskTimeActivity.class));
        MyTransition.ComeIn(getActivity());
    }

    @Event(R.id.main_menu_share)
    private void onMainMenuShareClick(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.myRecommendPage);
        startActivity(new Intent(getContext(), ShareActivity.class));
    }

    @Event(R.id.main_menu_studing)
    private void onMainMenuStudingClick(View view) {
        startActivity(new Intent(getActivity(), MyMoreActivity.class));
        MyTransition.ComeIn(getActivity());
    }

    @Event(R.id.main_menu_suggest)
    private void onMainMenuSuggestClick(View view) {
        MobclickAgent.onEvent(getActivity(), PageKeys.feedbackPage);
        startActivity(new Intent(getActivity(), ConversationListActivity.class));
        MyTransition.ComeIn(getActivity());
        suggestBadge.setVisibility(View.GONE);
    }

    @Event(R.id.main_menu_teacher)
    private void onMainMenuTeacherClick(View view) {
        teacherInfoPending = true;
        requestTeacherInfo();
    }

    @Event(R.id.main_menu_to_comment)
    private void onMainMenuToCommentClick(View view) {
    }

    @Event(R.id.persion_to_info_layout)
    private void onPersionToInfoLayoutClick(View view) {
        // Ignored until a profile has loaded, because the profile object is passed to the next
        // screen as an extra.
        if (personCenterInfo != null) {
            MobclickAgent.onEvent(getActivity(), PageKeys.myProfilePage);
            Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
            intent.putExtra("personal_info", personCenterInfo);
            startActivity(intent);
            MyTransition.ComeIn(getActivity());
        }
    }

    @Event(R.id.rl_version)
    private void onRlVersionClick(View view) {
        // The badge set in onActivityCreated decides whether to run the update check or show a
        // toast saying the app is up to date.
        if (versionNewImg.getVisibility() == View.VISIBLE) {
            ApkUpdater.checkUpdate(getActivity(), false);
        } else {
            ILog.makeTextShort("当前已经是最新版本了");
        }
    }

    /**
     * Counts title taps over the life of this fragment instance; it is not reset on pause.
     */
    private int devModeClickCount = 0;

    @Event(R.id.tv_main_activity_fragment_title)
    private void onToDevModeClick(View view) {
        devModeClickCount++;
        // The tenth tap opens developer mode and restarts the count, so the next ten taps are
        // needed to open it again.
        if (devModeClickCount >= 10) {
            startActivity(new Intent(getActivity(), DevModeActivity.class));
            MyTransition.ComeIn(getActivity());
            devModeClickCount = 0;
        }
    }

    /**
     * Pixel size for avatars, set in onViewCreated; it stays 0 until then.
     */
    private int avatarSize;

    /**
     * Requires personCenterInfo to be non-null; it is called only after the null check in
     * onSuccess.
     */
    private void saveThirdPartyIds() {
        // Third-party account ids and the total score go to user preferences with apply, which
        // writes them in the background.
        SharedPreferences.Editor editor = MyDB.getUserPrefs(getActivity()).edit();
        editor.putString("wxUid", personCenterInfo.getWxUnionid());
        editor.putString("qqUid", personCenterInfo.getQqOpenid());
        editor.putString("wbUid", personCenterInfo.getWbOpenid());
        editor.putString("score", personCenterInfo.getTotal_score());
        editor.apply();
    }

    public void saveTeacherInfo(String teacherPhotoUrl, String teacherName, String teacherQQ,
                                String teacherMobile, String teacherEmail) {
        MyDB.saveTeacherInfo(getActivity(), teacherPhotoUrl, teacherName, teacherQQ, teacherMobile, teacherEmail);
    }

    /**
     * Returns true only when all five teacher preferences are non-empty; one empty field, such as
     * a missing email, makes it false. On true, a pending tap is answered with the cached data, so
     * requestTeacherInfo needs no request.
     */
    public boolean hasCachedTeacherInfo() {
        SharedPreferences sp = MyDB.getUserPrefs(getActivity());
        boolean hasData = false;
        if (sp.getString("t_url", "").equals("")
                || sp.getString("t_name", "").equals("")
                || sp.getString("t_qq", "").equals("")
                || sp.getString("t_tel", "").equals("")
                || sp.getString("t_email", "").equals("")
                ) {
        } else {
            hasData = true;
            if (teacherInfoPending) {
                teacherInfoPending = false;
                new TeacherInfoDialog(getActivity()).setTeacherInfo(sp.getString("t_url", ""), sp.getString("t_name", ""), sp.getString("t_qq", ""), sp.getString("t_tel", ""), sp.getString("t_email", "")).show();
            }
        }
        return hasData;
    }

    public void logout() {
        // Without a device token there is nothing to unregister on the server, so the data is
        // cleared locally at once.
        if (Tool.isStringEnable(MyDB.deviceToken)) requestLogout();
        else clearLoginData();
    }

    public void gotoLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        MyTransition.ComeIn(getActivity());
    }

    public void refreshUserInfo() {
        // Signed out: shows the bundled default avatar and the signed-out label, and hides every
        // section that needs an account.
        if (TextUtils.isEmpty(MyDB.userId)) {
            Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.head_portrait_xxh);
            personImg.setImageBitmap(photo);
            loginText.setText("未登录");
            studyLayout.setVisibility(View.GONE);
            personToInfoLayout.setVisibility(View.GONE);
            quitButton.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        } else {
            RequestParams params = new RequestParams(ApiUrls.userInfoUrl);
            params.addBodyParameter("uid", MyDB.userId);
            // The loading indicator appears only on the first load; later refreshes keep showing
            // the old data while they wait.
            if (personCenterInfo == null) showLoading();
            pendingRequest = HttpHelper.postForString(getContext(), params, false, new ResponseCallback.StringCallback() {
                @Override
                public void onFinished() {
                    dismissLoading();
                    // Runs after every refresh, so the teacher avatar is loaded or fetched each
                    // time the profile is.
                    loadTeacherHeadImage();
                }

                @Override
                public void onError(Result<String> result) {
                    ILog.e(getFragmentName(), result.getMessage());
                    // With no earlier profile, a failure shows a dialog. With one, the stored
                    // profile is drawn again, and empty money or coupon values are shown as they
                    // are, not as "0".
                    if (personCenterInfo == null) ILog.showMessageDialog(getActivity(), "网络请求失败，请检查网络是否开启");
                    else {
                        studyLayout.setVisibility(View.VISIBLE);
                        personToInfoLayout.setVisibility(View.VISIBLE);
                        quitButton.setVisibility(View.VISIBLE);
                        moneyLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        loginText.setText(personCenterInfo.getUser_name());
                        moneyCountText.setText(personCenterInfo.getZao_yuan());
                        cardCountText.setText(personCenterInfo.getAct_coupon());
                        ImageLoader.getInstance().disPlayImageFixXYAndCircle(personCenterInfo.getHead_img(), personImg, avatarSize);
                    }
                }

                @Override
                public void onSuccess(String result) {
                    // A result that cannot be parsed sets the profile to null, which leaves the
                    // views as they were and blocks the personal info screen until a later refresh
                    // succeeds.
                    personCenterInfo = GetClassPersoncenter.getClassPersonCenter(result);
                    if (personCenterInfo != null) {
                        studyLayout.setVisibility(View.VISIBLE);
                        personToInfoLayout.setVisibility(View.VISIBLE);
                        quitButton.setVisibility(View.VISIBLE);
                        moneyLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        loginText.setText(personCenterInfo.getUser_name());
                        if (Tool.isStringEnable(personCenterInfo.getZao_yuan()))
                            moneyCountText.setText(personCenterInfo.getZao_yuan());
                        else moneyCountText.setText("0");
                        if (Tool.isStringEnable(personCenterInfo.getAct_coupon())) {
                            cardCountText.setText(personCenterInfo.getAct_coupon());
                        } else {
                            cardCountText.setText("0");
                        }
                        // The message badge shows only for a non-empty count other than "0"; for
                        // example "3" shows it, while "" and "0" hide it.
                        if (Tool.isStringEnable(personCenterInfo.getMes_count()) && !personCenterInfo.getMes_count().equals("0"))
                            messageBadge.setVisibility(View.VISIBLE);
                        else messageBadge.setVisibility(View.GONE);
                        saveThirdPartyIds();
                        ImageLoader.getInstance().disPlayImageFixXYAndCircle(personCenterInfo.getHead_img(), personImg, avatarSize);
                    }
                    dismissLoading();
                }
            });
        }
    }
}
