/*
 * Robolectric tests that drive the login, registration, password-reset and account-binding screens
 * through their own views. Network replies come from BackendStub, and social sign-ins are scripted
 * through the authorizeForTest hooks of the QQ, Weibo and WeChat SDK classes. A test types into
 * EditTexts and taps; local form checks are asserted at once, and asynchronous replies are polled
 * with waitUntil. Results are read from screen texts, toasts and dialogs, MyDB.userId and the user
 * preferences, and BackendStub's user records. Robolectric records activity starts without
 * launching them, so a started screen is taken from the shadow and built by hand.
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.valvolor.ms.activity.BindAccountActivity;
import com.valvolor.ms.activity.GetBackPassWordByPhoneActivity;
import com.valvolor.ms.activity.GetBackPassWordByPhoneNextActivity;
import com.valvolor.ms.activity.LoginActivity;
import com.valvolor.ms.activity.RegisterActivity;
import com.valvolor.ms.activity.ToBindAccountActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.activity.mymore.BindAccountListActivity;
import com.valvolor.ms.activity.mymore.MyMoreActivity;
import com.valvolor.ms.auth.SocialAuthManager;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.LoadingDialog;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.wxapi.WXEntryActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J3-J8: the account screens against the backend stand-in, with the QQ, WeChat and Weibo stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @After
    public void tearDown() throws Exception {
        // Waits for requests still open before the hooks below are reset, so no late reply from
        // this test meets the next test's state.
        waitForRequests();
        // Passing null to each authorizeForTest hook leaves no sign-in identity scripted for the
        // next test.
        Tencent.authorizeForTest(null, null, null);
        SsoHandler.authorizeForTest(null, null, null);
        WXAPIFactory.authorizeForTest(null);
        // The manager is a shared getInstance object, so it is released after every test.
        SocialAuthManager.getInstance().release();
    }

    @Test
    public void j3LogInWithAccountAndPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // An empty name is refused before any request is sent, so the message is there at once and
        // needs no waitUntil.
        click(login, R.id.login_layout_button);
        assertEquals("帐号不能为空!", text(login, R.id.login_tv_remian));
        type(login, R.id.login_layout_name, "xiaoming");
        click(login, R.id.login_layout_button);
        assertEquals("密码不能为空!", text(login, R.id.login_tv_remian2));
        // "abc" fails the local password check; "abc124" passes it and goes to BackendStub, whose
        // refusal needs waitUntil.
        type(login, R.id.login_layout_password, "abc");
        click(login, R.id.login_layout_button);
        assertEquals("密码不正确", text(login, R.id.login_tv_remian2));
        type(login, R.id.login_layout_password, "abc124");
        click(login, R.id.login_layout_button);
        waitUntil("wrong password", () -> text(login, R.id.login_tv_remian2).equals("密码错误"));
        // An unknown name is reported under the name field, not the password field.
        type(login, R.id.login_layout_name, "nobody");
        click(login, R.id.login_layout_button);
        waitUntil("unknown user", () -> text(login, R.id.login_tv_remian).equals("用户不存在"));

        type(login, R.id.login_layout_name, "xiaoming");
        type(login, R.id.login_layout_password, "abc123");
        click(login, R.id.login_layout_button);
        // Success shows as MyDB.userId becoming the account's uid once the reply is handled.
        waitUntil("login", () -> MyDB.userId.equals("1001"));
        SharedPreferences prefs = MyDB.getUserPrefs(login);
        assertEquals("1001", prefs.getString("userUid", ""));
        // The QQ id held for account 1001 is saved in the preferences at login.
        assertEquals("QQ_OPENID_1001", prefs.getString("qqUid", ""));
        // Automatic login is switched on by a successful login; logOut below switches it off.
        assertTrue(prefs.getBoolean("AUTO_ISCHECK", false));
        // The login itself sets the reminders of the coming lessons.
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        waitUntil("lesson reminders", () -> !shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Robolectric only records the start, so the tab screen is built by hand from the recorded
        // Intent.
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(ValvoLorMainActivity.class.getName(), opened.getComponent().getClassName());
        // The plain start brings the one tab screen forward rather than stacking another.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, login.getPackageManager().getActivityInfo(opened.getComponent(), 0).launchMode);
        ActivityController<ValvoLorMainActivity> tabs = Robolectric.buildActivity(ValvoLorMainActivity.class, opened).setup();
        ValvoLorMainActivity main = tabs.get();
        waitUntil("study centre name", () -> text(main, R.id.user_name_tv).equals("xiaoming"));
        click(main, R.id.activity_main_tap_layout_persion);
        waitUntil("personal tab name", () -> text(main, R.id.main_menu_login_text).equals("xiaoming"));
        // Requests the tab screen started are awaited before it is destroyed.
        waitForRequests();
        tabs.pause().stop().destroy();
    }

    @Test
    public void j4LogInWithPhoneAndSmsCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.rlMenuLine2);
        // Ten digits fail the length check, and the eleven-digit number after it fails the number
        // check; both checks are local and asserted at once.
        type(login, R.id.editLoginTel, "1380000000");
        click(login, R.id.btnLoginSendCode);
        assertEquals("请输入11位手机号码!", text(login, R.id.login_tv_tel_error));
        type(login, R.id.editLoginTel, "12800000002");
        click(login, R.id.btnLoginSendCode);
        assertEquals("请正确输入手机号!", text(login, R.id.login_tv_tel_error));

        type(login, R.id.editLoginTel, "13800000002");
        click(login, R.id.btnLoginSendCode);
        // The countdown text shows that the code request succeeded.
        waitUntil("countdown", () -> text(login, R.id.btnLoginSendCode).endsWith("秒后再获取"));
        // BackendStub keeps the last code per phone; the wrong code typed next is whichever of
        // "111111" and "222222" differs from it.
        String code = BackendStub.lastCode("13800000002");
        type(login, R.id.editLoginCode, code.equals("111111") ? "222222" : "111111");
        click(login, R.id.login_layout_button);
        waitUntil("wrong code", () -> text(login, R.id.login_tv_code_error).equals("验证码错误"));
        assertEquals("", MyDB.userId);
        assertFalse(login.findViewById(R.id.btnLoginSendCode).isEnabled());     // the countdown still runs
        // When the login request fails, a failure dialog appears and no loading dialog may stay
        // showing.
        failing(login, R.id.login_layout_button, "userLoginYzmUrl");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));

        type(login, R.id.editLoginCode, code);
        click(login, R.id.login_layout_button);
        waitUntil("login", () -> MyDB.userId.equals("1002"));
        // The start of the tab screen is only checked here, not built.
        assertEquals(ValvoLorMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j5LogInWithQqWeChatWeiboThenBindOrRegister() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_qq_lv);
        // With no identity scripted, QQ and WeChat refuse at once; Weibo's refusal comes later,
        // hence waitUntil.
        assertEquals("请检查QQ客户端是否安装", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_weixin_lv);
        assertEquals("请先下载微信客户端", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_weibo_lv);
        waitUntil("weibo answer", () -> "授权失败:跳转微博失败".equals(ShadowToast.getTextOfLatestToast()));

        // A bound QQ identity logs straight in.
        Tencent.authorizeForTest("QQ_OPENID_1001", "qq-token", "小明");
        click(login, R.id.login_qq_lv);
        waitUntil("QQ login", () -> MyDB.userId.equals("1001"));
        assertEquals("1001", MyDB.getUserPrefs(login).getString("userUid", ""));

        // An unbound Weibo identity is bound to an existing account.
        logOut();
        SsoHandler.authorizeForTest("5001", "wb-token", "微博小王");
        // A fresh login screen is built, since logOut opens none.
        login = start(LoginActivity.class);
        click(login, R.id.login_weibo_lv);
        // waitForNext skips past the other starts queued on the login screen.
        ToBindAccountActivity toBind = waitForNext(login, ToBindAccountActivity.class);
        // The bind screen shows the Weibo nickname from the sign-in.
        assertEquals("微博小王", text(toBind, R.id.bind_layout_name));
        click(toBind, R.id.bind_btn_to_bind);
        BindAccountActivity bind = next(toBind, BindAccountActivity.class);
        type(bind, R.id.bind_name_editv, "user_13800000002");
        type(bind, R.id.bind_pass_editv, "pass1234");
        click(bind, R.id.bind_ok_btn);
        waitUntil("bound login", () -> MyDB.userId.equals("1002"));
        // BackendStub's record for that account now holds the Weibo id under wb, and the
        // preferences keep it as wbUid.
        assertEquals("5001", user("user_13800000002").getString("wb"));
        assertEquals("5001", MyDB.getUserPrefs(bind).getString("wbUid", ""));

        // An unbound WeChat identity registers a new account, after the name check.
        logOut();
        WXAPIFactory.authorizeForTest("WXNEWUSER9");
        login = start(LoginActivity.class);
        click(login, R.id.login_weixin_lv);
        // WeChat answers through WXEntryActivity, so that start is taken first, before the bind
        // screen appears.
        next(login, WXEntryActivity.class);
        toBind = waitForNext(login, ToBindAccountActivity.class);
        // The suggested name is built from the WeChat id; here it ends in SER9, the id's last four
        // characters.
        assertEquals("微信用户SER9", text(toBind, R.id.bind_layout_name));
        type(toBind, R.id.bind_layout_name, "xiaoming");
        click(toBind, R.id.bind_btn_to_regist);
        // toBind is reassigned above, so the lambda needs a final copy.
        ToBindAccountActivity taken = toBind;
        // Registering checks the name first; "xiaoming" is taken, so the flow stops there.
        waitUntil("name taken", () -> text(taken, R.id.login_tv_remian).startsWith("用户名已存在"));
        type(toBind, R.id.bind_layout_name, "xinyonghu");
        click(toBind, R.id.bind_btn_to_regist);
        RegisterActivity register = waitForNext(toBind, RegisterActivity.class);
        register(register, "13900000009", "newpass9");
        JSONObject user = user("xinyonghu");
        assertEquals("WXNEWUSER9", user.getString("wx"));
        // Registration logs the new account in at once.
        assertEquals(user.getString("uid"), MyDB.userId);
    }

    /** The login screen is left while QQ's user details are on their way: they are dropped and nobody is logged in. */
    @Test
    public void j5QqDetailsAfterLoginScreenLeft() {
        Tencent.authorizeForTest("QQ_OPENID_1001", "qq-token", "小明");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        tap(login.get().findViewById(R.id.login_qq_lv));
        // Runs main-looper tasks one at a time, at most 50, and stops at the success toast, so the
        // screen can be destroyed while the details request is still out.
        for (int i = 0; i < 50 && !"授权成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();   // up to QQ's sign-in, which asks for the details
        }
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        login.pause().stop().destroy();
        // Idling now delivers the details to a destroyed screen, and no login may follow.
        ShadowLooper.idleMainLooper();
        assertEquals("", MyDB.userId);
    }

    @Test
    public void j6RegisterByPhoneAndCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.loginLayoutregister);
        RegisterActivity register = next(login, RegisterActivity.class);
        // "a_b" fails the local nickname rule, and the message shows at once.
        type(register, R.id.register_username_edit, "a_b");
        click(register, R.id.register_tv_register_getup);
        assertEquals("*昵称请控制在4-20个字符，支持英文、数字、横线", text(register, R.id.register_tv_name_error));
        type(register, R.id.register_username_edit, "xinxin-01");
        type(register, R.id.register_layout_phone, "13800000001");
        // 13800000001 is already registered in BackendStub, so the code request is refused.
        click(register, R.id.btnRegisterSendCode);
        waitUntil("phone taken", () -> text(register, R.id.register_tv_tel_error).equals("*该手机号已被注册"));
        type(register, R.id.register_layout_phone, "13900000001");
        click(register, R.id.btnRegisterSendCode);
        waitUntil("code sent", () -> text(register, R.id.btnRegisterSendCode).endsWith("秒后再获取"));
        type(register, R.id.editRegisterPpassword1, "mypass1");
        // Differing passwords are caught locally, before the code is checked.
        type(register, R.id.editRegisterPpassword2, "mypass2");
        click(register, R.id.register_tv_register_getup);
        assertEquals("*请输入两次相同的密码", text(register, R.id.register_tv_pass_error));
        type(register, R.id.editRegisterPpassword2, "mypass1");
        type(register, R.id.editRegisterCode, BackendStub.lastCode("13900000001").equals("111111") ? "222222" : "111111");
        click(register, R.id.register_tv_register_getup);
        waitUntil("wrong code", () -> text(register, R.id.register_tv_code_error).equals("*验证码错误，请重新输入"));
        assertFalse(register.findViewById(R.id.btnRegisterSendCode).isEnabled());     // the countdown still runs

        type(register, R.id.editRegisterCode, BackendStub.lastCode("13900000001"));
        click(register, R.id.register_tv_register_getup);
        // The register screen finishes itself on success.
        waitUntil("registered", () -> register.isFinishing());
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        // Logging out and back in with the new name and password proves the account was stored.
        logOut();
        login("xinxin-01", "mypass1");
        assertEquals(user("xinxin-01").getString("uid"), MyDB.userId);
    }

    @Test
    public void j7ResetPasswordByPhone() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_layout_getbackpass);
        // Kept as a controller so the screen can be paused and resumed after the next step
        // finishes.
        ActivityController<GetBackPassWordByPhoneActivity> first = Robolectric.buildActivity(GetBackPassWordByPhoneActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        GetBackPassWordByPhoneActivity phone = first.get();
        type(phone, R.id.register_layout_phone, "13800000001");
        click(phone, R.id.btnRegisterSendCode);
        waitUntil("code sent", () -> text(phone, R.id.btnRegisterSendCode).endsWith("秒后再获取"));
        String code = BackendStub.lastCode("13800000001");
        type(phone, R.id.editRegisterCode, code.equals("111111") ? "222222" : "111111");
        click(phone, R.id.btnRegisterGetUp);
        waitUntil("wrong code", () -> text(phone, R.id.register_tv_code_error).equals("*验证码错误，请重新输入"));
        // A failed check leaves the button to the countdown; after the countdown a wrong code leaves it on.
        failing(phone, R.id.btnRegisterGetUp, "checkVerifyCodeUrl");
        assertFalse(phone.findViewById(R.id.btnRegisterSendCode).isEnabled());
        // Setting the private countdown field to 0 ends the timer at its next tick instead of
        // waiting out the real delay.
        ReflectionHelpers.setField(phone, "countdown", 0);
        waitUntil("countdown over", () -> text(phone, R.id.btnRegisterSendCode).equals("获取验证码"));
        click(phone, R.id.btnRegisterGetUp);
        // The error view becoming visible marks the reply, since its text is the same as after the
        // first wrong code.
        waitUntil("wrong code again", () -> phone.findViewById(R.id.register_tv_code_error).isShown());
        assertTrue(phone.findViewById(R.id.btnRegisterSendCode).isEnabled());
        type(phone, R.id.editRegisterCode, code);
        click(phone, R.id.btnRegisterGetUp);
        GetBackPassWordByPhoneNextActivity next = waitForNext(phone, GetBackPassWordByPhoneNextActivity.class);
        // The phone number is handed on to the next screen.
        assertEquals("手机号码：13800000001", text(next, R.id.tvRegisterTel));
        type(next, R.id.editRegisterPpassword1, "newpass1");
        type(next, R.id.editRegisterPpassword2, "newpass1");
        click(next, R.id.btnRegisterSend);
        waitUntil("password changed", () -> next.isFinishing());
        // Resuming the first screen after the reset is done must make it finish too.
        first.pause().resume();
        assertTrue(phone.isFinishing());

        LoginActivity again = start(LoginActivity.class);
        type(again, R.id.login_layout_name, "xiaoming");
        type(again, R.id.login_layout_password, "abc123");
        click(again, R.id.login_layout_button);
        // BackendStub now refuses the old password.
        waitUntil("old password refused", () -> text(again, R.id.login_tv_remian2).equals("密码错误"));
        login("xiaoming", "newpass1");
        assertEquals("1001", MyDB.userId);
    }

    @Test
    public void j8BindAndUnbindInSettings() throws Exception {
        login("xiaoming", "abc123");
        MyMoreActivity settings = start(MyMoreActivity.class);
        click(settings, R.id.id_more_layout_bind);
        BindAccountListActivity list = next(settings, BindAccountListActivity.class);
        // Account xiaoming starts with only a QQ binding, the QQ id seen at login in j3.
        assertEquals("未绑定", text(list, R.id.bind_weixin_btn));
        assertEquals("解绑", text(list, R.id.bind_qq_btn));
        assertEquals("未绑定", text(list, R.id.bind_weibo_btn));

        click(list, R.id.bind_qq_btn);
        // A tap on a bound platform unbinds it.
        waitUntil("QQ unbound", () -> text(list, R.id.bind_qq_btn).equals("未绑定"));
        JSONObject xiaoming = user("xiaoming");
        // The QQ id becomes empty in BackendStub's record.
        assertEquals("", xiaoming.getString("qq"));

        // WeChat identity of another user is refused; a free one is bound.
        WXAPIFactory.authorizeForTest("WX_UNIONID_1002");
        click(list, R.id.bind_weixin_btn);
        // The bind tap starts WXEntryActivity from the application, so the start is read from the
        // application's shadow and built by hand.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(list.getApplication()).getNextStartedActivity()).setup();
        // WX_UNIONID_1002 is already bound to another account, so only a toast follows and nothing
        // changes.
        waitUntil("refused", () -> "该微信账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
        WXAPIFactory.authorizeForTest("WXXIAOMING");
        click(list, R.id.bind_weixin_btn);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(list.getApplication()).getNextStartedActivity()).setup();
        waitUntil("WeChat bound", () -> text(list, R.id.bind_weixin_btn).equals("解绑"));
        // xiaoming was fetched before the bind yet sees the new wx, since user returns
        // BackendStub's live record.
        assertEquals("WXXIAOMING", xiaoming.getString("wx"));

        BindAccountListActivity reopened = start(BindAccountListActivity.class);
        // A reopened list reads the bindings afresh and shows the same state.
        assertEquals("解绑", text(reopened, R.id.bind_weixin_btn));
        assertEquals("未绑定", text(reopened, R.id.bind_qq_btn));
    }

    /** A tap on another platform while WeChat signs in is refused, and the sign-in still binds WeChat. */
    @Test
    public void j8OtherPlatformTappedDuringSignIn() throws Exception {
        login("xiaoming", "abc123");
        BindAccountListActivity list = start(BindAccountListActivity.class);
        WXAPIFactory.authorizeForTest("WXXIAOMING");
        click(list, R.id.bind_weixin_btn);
        // The Weibo tap comes while the WeChat sign-in is still pending and is refused with a
        // toast.
        click(list, R.id.bind_weibo_btn);
        assertEquals("授权中，请稍后...", ShadowToast.getTextOfLatestToast());
        // Only now does WeChat answer; the earlier Weibo tap leaves no trace.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(list.getApplication()).getNextStartedActivity()).setup();
        waitUntil("WeChat bound", () -> text(list, R.id.bind_weixin_btn).equals("解绑"));
        assertEquals("未绑定", text(list, R.id.bind_weibo_btn));
        assertEquals("WXXIAOMING", user("xiaoming").getString("wx"));
    }

    /** Fills the register form that came with a nickname, gets the code and registers. */
    private static void register(RegisterActivity register, String phone, String password) throws Exception {
        type(register, R.id.register_layout_phone, phone);
        click(register, R.id.btnRegisterSendCode);
        // Waits until BackendStub has issued a code for this phone, then types it.
        waitUntil("code sent", () -> BackendStub.lastCode(phone) != null);
        type(register, R.id.editRegisterCode, BackendStub.lastCode(phone));
        type(register, R.id.editRegisterPpassword1, password);
        type(register, R.id.editRegisterPpassword2, password);
        click(register, R.id.register_tv_register_getup);
        // The screen finishing marks a successful registration.
        waitUntil("registered", () -> register.isFinishing());
    }

    /** What the personal tab's log out leaves: no uid, no automatic login. */
    private static void logOut() {
        MyDB.userId = "";
        // commit writes synchronously, so the next login screen already sees automatic login off.
        MyDB.getUserPrefs(app()).edit().putBoolean("AUTO_ISCHECK", false).commit();
    }

    private static JSONObject user(String name) {
        for (Object u : BackendStub.state().getJSONArray("users")) {
            if (((JSONObject) u).getString("username").equals(name)) {
                return (JSONObject) u;
            }
        }
        // null when no record has that username.
        return null;
    }

    /** Waits for a start of this type, passing over the starts of other screens (a login opens the tabs twice). */
    private static <T extends Activity> T waitForNext(Activity from, Class<T> type) {
        waitUntil(type.getSimpleName(), () -> {
            // peek leaves the start queued; starts of other screens are removed one by one until a
            // match or an empty queue.
            Intent started = shadowOf(from).peekNextStartedActivity();
            while (started != null && !type.getName().equals(started.getComponent().getClassName())) {
                shadowOf(from).getNextStartedActivity();
                started = shadowOf(from).peekNextStartedActivity();
            }
            return started != null;
        });
        // The matching start is still queued, so next takes and builds it.
        return next(from, type);
    }

    /** Taps with the request's address on a path the stand-in doesn't serve, and waits for the failure message. */
    private static void failing(Activity a, int id, String urlField) {
        // Resetting first makes getLatestDialog report only dialogs that follow this tap.
        ShadowDialog.reset();
        withFailingUrl(urlField, () -> {
            tap(a.findViewById(id));
            waitUntil("failure", () -> ShadowDialog.getLatestDialog() instanceof MsgDialog);
        });
    }

    private static void click(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
        // Running the main looper's queued tasks lets the immediate reactions to the tap finish
        // before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text directly; no key events are involved.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
