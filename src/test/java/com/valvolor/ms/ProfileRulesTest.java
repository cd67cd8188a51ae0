/*
 * Robolectric tests for the profile screens and a few shared utilities. Each test starts from a
 * fresh, logged-in app and builds a profile object that is passed as an extra to each edit screen.
 * Each test then drives the UI by tapping views. Results are checked on three sides: the screen's
 * text or toast, the backend stub's JSON state (read live through xiaoming()), and the stored
 * preferences. Tests that wait on network replies use waitUntil. Stub state is changed only inside
 * synchronized (BackendStub.class).
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.tap;
import static com.valvolor.ms.TestSupport.waitUntil;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valvolor.ms.activity.DevModeActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.activity.personal.ModifyLocationActivity;
import com.valvolor.ms.activity.personal.ModifyPersonNameActivity;
import com.valvolor.ms.activity.personal.ModifyRealNameActivity;
import com.valvolor.ms.activity.personal.ModifyTelActivity;
import com.valvolor.ms.activity.personal.PersonalInfoActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.CityPickerDialog;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.util.DataCleanManager;
import com.valvolor.ms.value.MyPersonCenterObject;
import com.valvolor.ms.view.WheelView;
import com.valvolor.ms.wheel.WheelAdapter;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    /**
     * The local copy of the user's profile that each screen receives. Its birthday, 1995-01-18, is
     * the value the date dialog starts from.
     */
    private MyPersonCenterObject profile;

    @Before
    public void setUp() {
        // Resets app and stub state before logging in, so no test sees another's edits.
        TestSupport.freshStart();
        TestSupport.login("xiaoming", "abc123");
        profile = new MyPersonCenterObject();
        profile.setUser_name("xiaoming");
        profile.setProvince("北京市");
        profile.setBirthyear("1995");
        profile.setBirthmonth("01");
        profile.setBirthday("18");
    }

    /**
     * Puts the profile into the intent under the key the screen reads. The keys differ between
     * screens ("personal_info" and "personer_info"), so callers pass them. setup() runs the
     * activity through create, start and resume, so its views are ready on return.
     */
    private <T extends Activity> T open(Class<T> type, String extra) {
        Intent intent = new Intent(TestSupport.app(), type).putExtra(extra, profile);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The first entry of the stub's users array, read fresh from the stub's state on every call
     * rather than cached.
     */
    private static JSONObject xiaoming() {
        return BackendStub.state().getJSONArray("users").getJSONObject(0);
    }

    @Test
    public void birthdayMustChangeAndNotLieAhead() {
        PersonalInfoActivity info = open(PersonalInfoActivity.class, "personal_info");
        tap(info.findViewById(R.id.persion_info_birthday_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.findViewById(R.id.date_picker);
        // DatePicker months are zero-based, so the profile's month "01" shows as 0 here.
        assertEquals("1995-0-18", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        // Confirming the date the dialog opened with must give the unchanged-date toast, not a
        // request.
        tap(dialog.findViewById(R.id.date_picker_ok));
        assertEquals("没有任何修改", ShadowToast.getTextOfLatestToast());

        tap(info.findViewById(R.id.persion_info_birthday_layout));
        dialog = ShadowDialog.getLatestDialog();
        // A date one day after today must be refused, even when that day falls in the next month
        // or year.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        tap(dialog.findViewById(R.id.date_picker_ok));
        assertEquals("请选择今天之前的日期", ShadowToast.getTextOfLatestToast());
        // The screen keeps the old birthday after both attempts.
        assertEquals("1995.01.18", text(info, R.id.persion_info_birthday_tv));
        // The stub's record keeps its own month, "06", which differs from the profile's. This
        // shows neither confirm sent an update.
        assertEquals("06", xiaoming().getString("birthmonth"));
    }

    @Test
    public void editScreensRefuseBadInputAndShowTheServersNo() {
        ModifyRealNameActivity realName = open(ModifyRealNameActivity.class, "personer_info");
        // Saving with the field left empty fails locally. The error text appears right away, and
        // the screen stays open.
        tap(realName.findViewById(R.id.actionbar_second_right));
        assertEquals("用户名不能为空", text(realName, R.id.modify_person_name_error_txt_tv));
        assertFalse(realName.isFinishing());

        ModifyPersonNameActivity name = open(ModifyPersonNameActivity.class, "personer_info");
        ((EditText) name.findViewById(R.id.modify_person_name_edit)).setText("xiaoming2");
        tap(name.findViewById(R.id.actionbar_second_right));
        View error = name.findViewById(R.id.modify_person_name_error_txt_layout);
        // The refusal comes from the server, so the error only shows once the reply has been
        // handled.
        waitUntil("name refused", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("用户名只能修改一次", text(name, R.id.modify_person_name_error_txt_tv));

        ModifyTelActivity tel = open(ModifyTelActivity.class, "personer_info");
        ((EditText) tel.findViewById(R.id.activity_modify_tel_new_tel_edit)).setText("1380000");
        tap(tel.findViewById(R.id.activity_modify_tel_code_btn));
        assertEquals("手机号不规范，请重新输入", text(tel, R.id.activity_modify_tel_new_tel_error_tv));
        // A malformed number is rejected before any request: the stub has issued no code for it.
        assertNull(BackendStub.lastCode("1380000"));
        ((EditText) tel.findViewById(R.id.activity_modify_tel_new_tel_edit)).setText("13900005678");
        ((EditText) tel.findViewById(R.id.activity_modify_tel_code_edit)).setText("123");
        // A code of three digits is rejected locally: the error shows without waiting.
        tap(tel.findViewById(R.id.activity_modify_tel_bind_btn));
        assertEquals(View.VISIBLE, tel.findViewById(R.id.activity_modify_tel_code_error_tv).getVisibility());
        ((EditText) tel.findViewById(R.id.activity_modify_tel_code_edit)).setText("000000");
        tap(tel.findViewById(R.id.activity_modify_tel_bind_btn));
        // With a code of the right length, the server says no. Waiting for the button to be
        // enabled again as well shows the request has finished, not just that an old error is
        // still visible.
        waitUntil("wrong code", () -> tel.findViewById(R.id.activity_modify_tel_bind_btn).isEnabled()
                && tel.findViewById(R.id.activity_modify_tel_code_error_tv).getVisibility() == View.VISIBLE);
        assertEquals("验证码错误，请重新输入", text(tel, R.id.activity_modify_tel_code_error_tv));

        ModifyLocationActivity location = open(ModifyLocationActivity.class, "personer_info");
        ((EditText) location.findViewById(R.id.modify_location_local_edit)).setText("A座");
        tap(location.findViewById(R.id.actionbar_second_right));
        assertEquals("详细地址不能少于5个字", ShadowToast.getTextOfLatestToast());
        assertFalse(location.isFinishing());
        // None of the refused edits reached the server: the stub's mobile and address are
        // unchanged.
        assertEquals("13800000001 中关村大街1号", xiaoming().getString("mobile") + " " + xiaoming().getString("address"));
    }

    /** Turning a wheel drops the lower wheels' choices: confirming before their new items come keeps none of the old. */
    @Test
    public void cityPickerKeepsNoChoiceOfTheRegionLeft() {
        // Each wheel's items load asynchronously. That is why every level is awaited through the
        // dialog's private item lists before the next wheel is turned.
        ModifyLocationActivity location = open(ModifyLocationActivity.class, "personer_info");
        tap(location.findViewById(R.id.modify_location_local_layout));
        CityPickerDialog picker = (CityPickerDialog) ShadowDialog.getLatestDialog();
        waitUntil("provinces", () -> items(picker, "provinceItems") == 5);
        // The widest province name, not the number of rows.
        assertEquals(3, ((WheelAdapter) ReflectionHelpers.getField(picker, "provinceAdapter")).getMaximumLength());
        // Province 3 has three cities. City 2 has three districts.
        wheel(picker, R.id.country).setCurrentItem(3);
        waitUntil("cities", () -> items(picker, "cityItems") == 3);
        wheel(picker, R.id.city).setCurrentItem(2);
        waitUntil("districts", () -> items(picker, "areaItems") == 3);
        wheel(picker, R.id.area).setCurrentItem(1);
        // Turning the city wheel after a district was chosen clears the district. Confirming right
        // away, before the new districts load, gives province and city only.
        wheel(picker, R.id.city).setCurrentItem(1);
        tap(picker.findViewById(R.id.button2));
        assertEquals("广东省广州市", text(location, R.id.modify_location_local_tv));
        // The same picker reference is used again, so reopening the screen must show that same
        // dialog instance.
        tap(location.findViewById(R.id.modify_location_local_layout));
        // Turning the top wheel clears both lower levels, so the result is the province alone.
        wheel(picker, R.id.country).setCurrentItem(4);
        tap(picker.findViewById(R.id.button2));
        assertEquals("江苏省", text(location, R.id.modify_location_local_tv));
    }

    private static WheelView wheel(CityPickerDialog picker, int id) {
        return picker.findViewById(id);
    }

    /**
     * Reads a private list field of the dialog by name and returns its size. This is how the tests
     * see whether a wheel's items have loaded.
     */
    private static int items(CityPickerDialog picker, String field) {
        return ReflectionHelpers.<List<?>>getField(picker, field).size();
    }

    /** A success without data reaches the caller as an empty result, not as an error. */
    @Test
    public void successWithoutDataIsAnEmptyResult() {
        List<Object> got = new ArrayList<>();
        // An object response with ret 1 and no data field must call onSuccess with null.
        new ResponseCallback(new ResponseCallback.ObjectCallback<Object>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(Object result) {
                got.add(result);
            }

            @Override
            public void onError(Result<String> result) {
                got.add("error");
            }
        }, String.class, null).onSuccess("{\"ret\":1,\"msg\":\"ok\"}");
        // A list response with status true and data null must also call onSuccess with null.
        new ResponseCallback(new ResponseCallback.ListCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(Object result, boolean hasMore, String softEnd, String body) {
                got.add(result);
            }

            @Override
            public void onError(Result<String> result) {
                got.add("error");
            }
        }, String.class, null).onSuccess("{\"status\":true,\"data\":null}");
        // Both callbacks ran, in order, and both passed null. An "error" entry would mean onError
        // was called instead.
        assertEquals(Arrays.asList(null, null), got);
    }

    @Test
    public void teacherWithoutAvatarIsAskedForOnce() {
        // An empty head_img should make the app ask for the teacher's data. The stub is changed
        // under the class lock, as everywhere stub state is touched.
        synchronized (BackendStub.class) {
            BackendStub.state().getJSONObject("teachers").getJSONObject("t1").put("head_img", "");
        }
        ValvoLorMainActivity main = TestSupport.start(ValvoLorMainActivity.class);
        tap(main.findViewById(R.id.activity_main_tap_layout_persion));
        // The first request has stored the teacher name from the stub.
        waitUntil("teacher", () -> MyDB.getUserPrefs(main).getString("t_name", "").equals("田中老师"));
        synchronized (BackendStub.class) {
            // Renaming the teacher in the stub makes any second request visible: it would
            // overwrite the stored name.
            BackendStub.state().getJSONObject("teachers").getJSONObject("t1").put("name", "新老师");
        }
        // A second is long enough for any further request to have changed the stored name.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > end);
        // The stored name is still the first one, so the data was fetched only once.
        assertEquals("田中老师", MyDB.getUserPrefs(main).getString("t_name", ""));
    }

    @Test
    public void devModeRefusesOtherUsersAndKeepsServerAndLogin() {
        DevModeActivity dev = Robolectric.buildActivity(DevModeActivity.class).setup().get();
        tap(dev.findViewById(R.id.login_layout_button));
        // With both fields empty, the screen refuses before sending anything.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // Each row holds a user, a password, and the toast expected for them: first a failed
        // login, then a user who lacks developer rights.
        String[][] users = {{"devtester", "wrong", "验证失败，请重试"}, {"guest", "guest123", "该账号没有开发者权限"}};
        for (String[] user : users) {
            ((EditText) dev.findViewById(R.id.login_layout_name)).setText(user[0]);
            ((EditText) dev.findViewById(R.id.login_layout_password)).setText(user[1]);
            tap(dev.findViewById(R.id.login_layout_button));
            waitUntil(user[2], () -> user[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        // Neither refusal switched the server base URL away from the stub, or replaced the
        // logged-in user id set in setUp.
        assertEquals(BackendStub.url(), ApiUrls.baseUrl);
        assertEquals("1001", MyDB.userId);
    }

    @Test
    public void cacheSizeTextSumsTheFoldersInSteps() throws Exception {
        File internal = TestSupport.app().getCacheDir();
        File external = new File(TestSupport.app().getFilesDir(), "ext-cache");
        external.mkdirs();
        // A missing external folder counts as empty.
        assertEquals("0M", DataCleanManager.getCacheSize(internal, null));
        // 1023 bytes, under one kilobyte, still shows as "0M".
        size(new File(internal, "a"), 1023);
        assertEquals("0M", DataCleanManager.getCacheSize(internal, external));
        size(new File(external, "b"), 512 * 1024 - 1023);
        // 1023 + (524288 − 1023) = 524288 bytes, exactly 512 K, shown with two decimals.
        assertEquals("512.00K", DataCleanManager.getCacheSize(internal, external));
        size(new File(external, "c"), 1024 * 1024);
        // 524288 + 1048576 = 1572864 bytes = 1.5 × 1048576, so the unit moves to M.
        assertEquals("1.50M", DataCleanManager.getCacheSize(internal, external));
        // Files in subfolders count too. 1288490189 bytes is 1.2 G; adding the 1.5 M already there
        // gives about 1.2015 G, shown as "1.20G".
        size(new File(internal, "d/e"), 1288490189L);
        assertEquals("1.20G", DataCleanManager.getCacheSize(internal, external));
    }

    /** A file of that length (sparse: no disk space used). */
    private static void size(File file, long length) throws Exception {
        // Creates missing parent folders, such as "d" for "d/e".
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
    }
}
