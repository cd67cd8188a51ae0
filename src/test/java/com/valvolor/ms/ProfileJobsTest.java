/*
 * Drives the profile, avatar, share, settings, developer-mode and shop screens under Robolectric
 * against BackendStub, and checks both the text on screen and the server data that
 * BackendStub.state() holds. Each test starts from TestSupport.freshStart and logs in where it
 * needs to. It moves between screens by tapping views and taking the next started activity with
 * TestSupport.next, and it polls with waitUntil for results that arrive later. Some tests
 * overwrite static ApiUrls fields or authorize the SDK classes, and tearDown puts all of these
 * back, since statics outlive a single test. Two nested classes stand in for platform pieces: a
 * media store ContentProvider and a WebView shadow that records postUrl.
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.tap;
import static com.valvolor.ms.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.valvolor.ms.activity.DevModeActivity;
import com.valvolor.ms.activity.ShareActivity;
import com.valvolor.ms.activity.ShoppingActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.activity.WebActivity;
import com.valvolor.ms.activity.mymore.BindAccountListActivity;
import com.valvolor.ms.activity.mymore.MyMoreActivity;
import com.valvolor.ms.activity.personal.ModifyLocationActivity;
import com.valvolor.ms.activity.personal.ModifyPersonNameActivity;
import com.valvolor.ms.activity.personal.ModifyRealNameActivity;
import com.valvolor.ms.activity.personal.ModifySexActivity;
import com.valvolor.ms.activity.personal.ModifyTelActivity;
import com.valvolor.ms.activity.personal.PersonalInfoActivity;
import com.valvolor.ms.activity.personal.SelectPhotoActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.CityPickerDialog;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.dialog.TeacherInfoDialog;
import com.valvolor.ms.view.UISwitchButton;
import com.valvolor.ms.view.WheelView;
import com.valvolor.ms.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The five ApiUrls values a test starts with. tearDown writes them back by index, so the order
     * here must match the order in tearDown.
     */
    private String[] urls;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        // Taken after freshStart, so tearDown restores the addresses this test began with, not
        // ones a setup step could change later.
        urls = new String[]{ApiUrls.baseUrl, ApiUrls.netschoolApiUrl, ApiUrls.netschoolV2ApiUrl, ApiUrls.commonApiUrl, ApiUrls.siteUrl};
    }

    /** Puts back the server that developer mode switched and uninstalls the apps the share test installed. */
    @After
    public void tearDown() {
        // These are static fields: without this restore, a later test would talk to whatever
        // server address j10, j11 or j31 left behind.
        ApiUrls.baseUrl = urls[0];
        ApiUrls.netschoolApiUrl = urls[1];
        ApiUrls.netschoolV2ApiUrl = urls[2];
        ApiUrls.commonApiUrl = urls[3];
        ApiUrls.siteUrl = urls[4];
        // Passing nulls undoes the authorizeForTest calls of the share tests, so the next test
        // again finds the SDKs unauthorized, which the first taps of j11 depend on.
        Tencent.authorizeForTest(null, null, null);
        WXAPIFactory.authorizeForTest(null);
        SsoHandler.authorizeForTest(null, null, null);
    }

    /**
     * Reads the text of the view with this id under root. It throws ClassCastException if that
     * view isn't a TextView and NullPointerException if no such view exists.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void j29PersonalTabShowsProfileTeacherAndLogsOut() {
        TestSupport.login("xiaoming", "abc123");
        ValvoLorMainActivity main = TestSupport.start(ValvoLorMainActivity.class);
        tap(main.findViewById(R.id.activity_main_tap_layout_persion));
        // Idling the main looper runs the work posted by the tab switch before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        SharedPreferences prefs = MyDB.getUserPrefs(main);
        // Polls until both the name on screen and the t_name preference have their expected
        // values, so the counter and dialog checks below only run once both have arrived.
        waitUntil("profile and teacher", () -> text(root, R.id.main_menu_login_text).equals("xiaoming")
                && prefs.getString("t_name", "").equals("田中老师"));
        assertEquals("120", text(root, R.id.main_manu_money_count));
        assertEquals("2", text(root, R.id.main_manu_card_count));
        assertEquals(View.VISIBLE, root.findViewById(R.id.main_menu_message_had_iv).getVisibility());

        tap(root.findViewById(R.id.main_menu_teacher));
        // getLatestDialog returns the dialog shown most recently, so it has to be read right after
        // the tap that opens it.
        Dialog teacher = ShadowDialog.getLatestDialog();
        assertTrue(teacher instanceof TeacherInfoDialog);
        assertEquals("800001", ((TextView) teacher.findViewById(R.id.teacher_qq_tv)).getText().toString());

        tap(root.findViewById(R.id.btn_quit));
        // The right button of the MsgDialog confirms the quit. After it, the name label, the user
        // id in memory and in prefs, the quit button and the device_tokens of backend user 0 must
        // all be cleared.
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).rightButton);
        waitUntil("logged out", () -> text(root, R.id.main_menu_login_text).equals("未登录"));
        assertEquals("", MyDB.userId);
        assertEquals("", prefs.getString("userUid", null));
        assertEquals(View.GONE, root.findViewById(R.id.btn_quit).getVisibility());
        assertNull(BackendStub.state().getJSONArray("users").getJSONObject(0).get("device_tokens"));
    }

    /** Opens the profile from the personal tab once it shows the user's name. */
    static PersonalInfoActivity openProfile(String userName) {
        // Shared by j09 and j10. The caller must already be logged in as userName, or the wait
        // below never ends.
        ValvoLorMainActivity main = TestSupport.start(ValvoLorMainActivity.class);
        tap(main.findViewById(R.id.activity_main_tap_layout_persion));
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("profile", () -> text(main.getWindow().getDecorView(), R.id.main_menu_login_text).equals(userName));
        // The queue of started activities is cleared first, so that TestSupport.next picks up the
        // PersonalInfoActivity this tap starts and not an activity started earlier.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(main.findViewById(R.id.persion_to_info_layout));
        return TestSupport.next(main, PersonalInfoActivity.class);
    }

    @Test
    public void j09ProfileEditsAreSavedAndShown() {
        TestSupport.login("user_13800000002", "pass1234");
        // This user's name starts with "user_", so the profile shows the name-edit pencil until
        // the rename below.
        PersonalInfoActivity info = openProfile("user_13800000002");
        View root = info.getWindow().getDecorView();
        assertEquals("未填写", text(root, R.id.persion_info_location_tv));

        tap(info.findViewById(R.id.persion_info_to_edit_name_iv));
        ModifyPersonNameActivity name = TestSupport.next(info, ModifyPersonNameActivity.class);
        ((EditText) name.findViewById(R.id.modify_person_name_edit)).setText("xiaohong");
        tap(name.findViewById(R.id.actionbar_second_right));
        // Each edit screen is confirmed and the test waits until that screen finishes, so its save
        // is done before the next row is tapped.
        waitUntil("user name", name::isFinishing);
        tap(info.findViewById(R.id.persion_info_real_name_layout));
        ModifyRealNameActivity realName = TestSupport.next(info, ModifyRealNameActivity.class);
        ((EditText) realName.findViewById(R.id.modify_person_name_edit)).setText("张小红");
        tap(realName.findViewById(R.id.actionbar_second_right));
        waitUntil("real name", realName::isFinishing);
        tap(info.findViewById(R.id.persion_info_sex_layout));
        ModifySexActivity sex = TestSupport.next(info, ModifySexActivity.class);
        tap(sex.findViewById(R.id.modify_sex_girl_layout));
        waitUntil("sex", sex::isFinishing);

        tap(info.findViewById(R.id.persion_info_birthday_layout));
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((DatePicker) birthday.findViewById(R.id.date_picker)).updateDate(2000, 1, 29);
        tap(birthday.findViewById(R.id.date_picker_ok));
        waitUntil("birthday", () -> text(root, R.id.persion_info_birthday_tv).equals("2000.02.29"));

        tap(info.findViewById(R.id.persion_info_tel_layout));
        ModifyTelActivity tel = TestSupport.next(info, ModifyTelActivity.class);
        ((EditText) tel.findViewById(R.id.activity_modify_tel_new_tel_edit)).setText("13900001234");
        tap(tel.findViewById(R.id.activity_modify_tel_code_btn));
        // Asking for a code makes BackendStub record one for the number. The test polls until
        // lastCode has it, then types it in, because the request completes later.
        waitUntil("sms code", () -> BackendStub.lastCode("13900001234") != null);
        ((EditText) tel.findViewById(R.id.activity_modify_tel_code_edit)).setText(BackendStub.lastCode("13900001234"));
        tap(tel.findViewById(R.id.activity_modify_tel_bind_btn));
        waitUntil("phone", tel::isFinishing);

        tap(info.findViewById(R.id.persion_info_location_layout));
        ModifyLocationActivity location = TestSupport.next(info, ModifyLocationActivity.class);
        tap(location.findViewById(R.id.modify_location_local_layout));
        CityPickerDialog picker = (CityPickerDialog) ShadowDialog.getLatestDialog();
        // The wheels are turned from outer to inner. Position 3 on the first wheel loads
        // cityItems, position 2 on the city wheel loads areaItems, and only then can the area
        // wheel be set to item 1.
        turn(picker, R.id.country, 3, "cityItems");
        turn(picker, R.id.city, 2, "areaItems");
        ((WheelView) picker.findViewById(R.id.area)).setCurrentItem(1);
        tap(picker.findViewById(R.id.button2));
        // The picked province, city and district are joined into one string, with no separators.
        assertEquals("广东省深圳市南山区", text(location.getWindow().getDecorView(), R.id.modify_location_local_tv));
        ((EditText) location.findViewById(R.id.modify_location_local_edit)).setText("科技园南区1栋");
        tap(location.findViewById(R.id.actionbar_second_right));
        waitUntil("location", location::isFinishing);

        // Without "user_" the pencil is gone; the name stays on the right, clear of its label.
        shadowOf(Looper.getMainLooper()).idle();
        View nameView = root.findViewById(R.id.persion_info_name_tv), nameRow = (View) nameView.getParent();
        assertEquals(View.GONE, root.findViewById(R.id.persion_info_to_edit_name_iv).getVisibility());
        // The name's right edge must equal the row width minus its right padding, which means it
        // sits flush against the row's right side.
        assertEquals(nameRow.getWidth() - nameRow.getPaddingRight(), nameView.getRight());
        // The screen shows sex as a word, where the backend stores gender 2. The location row
        // shows province and city only, while the saved user keeps the district in residedist and
        // the street in address.
        assertEquals("xiaohong 张小红 女 13900001234 广东省深圳市", text(root, R.id.persion_info_name_tv) + " "
                + text(root, R.id.persion_info_real_name_tv) + " " + text(root, R.id.persion_info_sex_tv) + " "
                + text(root, R.id.persion_info_tel_tv) + " " + text(root, R.id.persion_info_location_tv));
        // Index 1 is this test's account. The other tests log in as the account at index 0.
        JSONObject saved = BackendStub.state().getJSONArray("users").getJSONObject(1);
        assertEquals("xiaohong 张小红 2 13900001234 2000-02-29 南山区 科技园南区1栋", saved.getString("username") + " "
                + saved.getString("realname") + " " + saved.getString("gender") + " " + saved.getString("mobile") + " "
                + saved.getString("birthyear") + "-" + saved.getString("birthmonth") + "-" + saved.getString("birthday") + " "
                + saved.getString("residedist") + " " + saved.getString("address"));
    }

    /** Turns a city wheel once its items came from the stand-in, then waits for the next wheel's items. */
    private static void turn(CityPickerDialog picker, int wheel, int position, String nextItems) {
        // setCurrentItem is repeated on every poll, because the wheel's items may not be there yet
        // the first time. Polling stops once the next wheel's list holds more than one entry.
        waitUntil("wheel items", () -> {
            ((WheelView) picker.findViewById(wheel)).setCurrentItem(position);
            return items(picker, nextItems).size() > 1;
        });
    }

    /**
     * Reads a private List field by reflection. Only fields declared by the owner's own class are
     * searched, not superclass fields. A missing or inaccessible field becomes an
     * IllegalStateException, which fails the test.
     */
    private static List<?> items(Object owner, String field) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (List<?>) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** PersonalInfoActivity shows the picture with ImageView.setImageURI: its decoder runs natively and closes a FileDescriptor. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j10AvatarIsPickedCroppedAndUploaded() throws Exception {
        // Storage is reported as mounted, and the picture goes into the app's external pictures
        // directory. Its path is then registered with the media store so that
        // SelectPhotoActivity's query finds it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(TestSupport.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 64x64 JPEG gives actual bytes, which are compared byte for byte with the
            // uploaded copy at the end.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers MediaStoreProvider under the MediaStore authority, so resolver calls on media
        // URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        TestSupport.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        TestSupport.login("xiaoming", "abc123");
        PersonalInfoActivity info = openProfile("xiaoming");
        tap(info.findViewById(R.id.persion_info_head_layout));
        // Item 1 of the head dialog starts SelectPhotoActivity for a result, and that intent is
        // then used to build the picker by hand.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        GridView grid = select.findViewById(R.id.gird_photo_list);
        waitUntil("photo grid", () -> grid.getAdapter() != null);
        // Cell 1 is the picture inserted above. Cell 0 is the camera cell that the second half of
        // the test uses.
        tap(grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_item_image));
        assertTrue(select.isFinishing());
        // Robolectric doesn't carry results between activities, so the picker's result code and
        // intent are handed back to the profile by hand.
        shadowOf(info).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Answering the crop with RESULT_OK and no data is enough to trigger the upload. The byte
        // comparison below shows the picked file is sent unchanged.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        waitUntil("upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String head = BackendStub.state().getJSONArray("users").getJSONObject(0).getString("head_img");
        // head_img is a path relative to BackendStub.url(). Fetching it must give back exactly the
        // bytes written at the start.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), new URL(BackendStub.url() + head).openStream().readAllBytes());

        // From the grid's camera cell: the photo is cropped there once, then uploaded as it is; this time under the
        // release server's address, which sends each request through a copy of its parameters.
        ApiUrls.baseUrl = "http://www.school.example/";
        tap(info.findViewById(R.id.persion_info_head_layout));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pickAgain = shadowOf(info).getNextStartedActivityForResult().intent;
        SelectPhotoActivity cameraCell = Robolectric.buildActivity(SelectPhotoActivity.class, pickAgain).setup().get();
        GridView cells = cameraCell.findViewById(R.id.gird_photo_list);
        waitUntil("photo grid", () -> cells.getAdapter() != null);
        // id_item_image2 is the camera view inside cell 0. Tapping it starts a capture for a
        // result.
        tap(cells.getAdapter().getView(0, null, cells).findViewById(R.id.id_item_image2));
        Intent shot = shadowOf(cameraCell).getNextStartedActivityForResult().intent;
        // The capture intent's EXTRA_OUTPUT names the file to write. A 32x32 JPEG is written
        // there, as a camera would do.
        File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(cameraCell).receiveResult(shot, Activity.RESULT_OK, null);
        // The first result answers the capture. The second answers the crop that the capture
        // result starts, and both use RESULT_OK with no data.
        shadowOf(cameraCell).receiveResult(shadowOf(cameraCell).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Toasts are reset so the wait below can't match the message left by the first upload.
        ShadowToast.reset();
        shadowOf(info).receiveResult(pickAgain, shadowOf(cameraCell).getResultCode(), shadowOf(cameraCell).getResultIntent());
        waitUntil("camera upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        head = BackendStub.state().getJSONArray("users").getJSONObject(0).getString("head_img");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL(BackendStub.url() + head).openStream().readAllBytes());
    }

    /** With no picture on the device, choosing the one folder entry, all pictures, keeps the screen. */
    @Test
    public void j10NoPicturesAllPicturesEntry() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        // With no pictures at all, the folder list still gets one entry. Waiting for it keeps the
        // tap from landing before the scan finishes.
        waitUntil("folders", () -> !items(select, "dirItems").isEmpty());
        tap(select.findViewById(R.id.selected_photo_name_text));
        // dirListView is private, so it is read by reflection. Clicking position 0 selects its
        // only entry, and the picker must stay open.
        ListView folders = ReflectionHelpers.getField(select, "dirListView");
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        assertEquals("所有图片", text(select.getWindow().getDecorView(), R.id.selected_photo_name_text));
        assertFalse(select.isFinishing());
    }

    /** The device's media store: the image rows put in, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each insert goes to the front of the list, so queries return the newest row first.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(0, values);
            // The appended id is the row count after the insert: the first insert returns id 1,
            // the second id 2. Ids are never looked up again.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the requested columns are filled in. A column that a row lacks comes back as
            // null, because ContentValues.get returns null for keys it doesn't hold.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues values : rows) {
                Object[] line = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    line[i] = values.get(projection[i]);
                }
                cursor.addRow(line);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** The scan a camera intent's file output asks for: it hands back the file's own URI, so the camera writes the file. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void j11ShareReachesEachSdkAndShowsItsResult() {
        // Without authorizeForTest the SDKs act as if their apps were missing, so the first two
        // taps must show failure toasts.
        ShareActivity share = TestSupport.start(ShareActivity.class);
        tap(share.findViewById(R.id.ll_qq_friends));
        waitUntil("no QQ", () -> "QQ分享失败 QQ is not installed".equals(ShadowToast.getTextOfLatestToast()));
        tap(share.findViewById(R.id.ll_wechat_friends));
        assertEquals("请先下载微信客户端", ShadowToast.getTextOfLatestToast());

        // Authorizing the three SDK classes lets the same taps succeed, and each one reports
        // success through a toast.
        Tencent.authorizeForTest("QQ_OPENID_1001", "qq-token", "小明");
        WXAPIFactory.authorizeForTest("wx-code");
        SsoHandler.authorizeForTest("5001001", "wb-token", "小明");
        tap(share.findViewById(R.id.ll_qq_friends));
        waitUntil("QQ share", () -> "QQ分享成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(share.findViewById(R.id.ll_sina));
        waitUntil("Weibo share", () -> "微博分享成功".equals(ShadowToast.getTextOfLatestToast()));
        com.sina.weibo.sdk.api.h card = com.sina.weibo.sdk.api.share.f.lastShareForTest().c;   // links the download page, under the title
        assertEquals(MyDB.shareUrl + " " + share.getString(R.string.share_title_1), card.e + " " + card.a);
        // Cleared first, so the peek below only sees the activity that this tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(share.findViewById(R.id.ll_wechat_moments));
        waitUntil("WeChat opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Building WXEntryActivity from the started intent plays back the WeChat callback, which
        // must show the success toast.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** The share page closed before a picture or WeChat's answer comes: nothing is sent or told any more, nothing breaks. */
    @Test
    public void j11ShareClosedBeforePictureOrAnswer() {
        WXAPIFactory.authorizeForTest("wx-code");
        SsoHandler.authorizeForTest("5001001", "wb-token", "小明");
        // First case: the page is destroyed after WeChat opens but before its answer arrives, so
        // the callback that follows must show no toast.
        ActivityController<ShareActivity> shared = Robolectric.buildActivity(ShareActivity.class).setup();
        tap(shared.get().findViewById(R.id.ll_wechat_moments));
        waitUntil("WeChat opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        shared.pause().stop().destroy();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertNull(ShadowToast.getTextOfLatestToast());

        ActivityController<ShareActivity> closed = Robolectric.buildActivity(ShareActivity.class).setup();
        // Threads that exist before the taps are recorded, so the new fetch threads can be told
        // apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        List<Thread> fetches = new ArrayList<>();
        synchronized (BackendStub.class) {   // the stand-in answers the pictures only once the page is gone
            tap(closed.get().findViewById(R.id.ll_wechat_friends));
            tap(closed.get().findViewById(R.id.ll_sina));
            ApiUrls.siteUrl = BackendStub.url() + "missing/";   // this picture can't be had
            tap(closed.get().findViewById(R.id.ll_wechat_moments));
            // Java names unnamed threads Thread-N, so this loop collects the threads the three
            // taps started.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                    fetches.add(t);
                }
            }
            closed.pause().stop().destroy();
        }
        // Exactly one fetch per tap is expected. A tap that started no fetch, or two, fails here.
        assertEquals(3, fetches.size());
        // After the lock is released the fetches finish. The destroyed page must then start no
        // activity and show no toast.
        waitUntil("pictures fetched", () -> fetches.stream().noneMatch(Thread::isAlive));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A picture address that answers with a page, not a picture: Weibo's share says the picture failed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j11WeiboShareWithoutAPicture() {
        SsoHandler.authorizeForTest("5001001", "wb-token", "小明");
        // The trailing ? turns whatever the app appends into a query on about.html. For example, a
        // path x.png becomes about.html?x.png, so the answer is a page and not a picture.
        ApiUrls.siteUrl = BackendStub.url() + "about.html?";
        ShareActivity share = TestSupport.start(ShareActivity.class);
        tap(share.findViewById(R.id.ll_sina));
        waitUntil("no picture", () -> "微博分享图片获取失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j28SettingsKeepSwitchesClearCacheAndOpenPages() throws Exception {
        TestSupport.login("xiaoming", "abc123");
        // A 3072-byte file gives the size label 3.00K (3072 / 1024), which the clear toast
        // repeats. After clearing, the label reads 0M.
        File junk = new File(TestSupport.app().getCacheDir(), "img/junk.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[3072]);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MyMoreActivity more = TestSupport.start(MyMoreActivity.class);
        SharedPreferences prefs = MyDB.getUserPrefs(more);
        // The wifi switch starts checked. Tapping both switches must write false to wifidownload
        // and downloadAlarm, since the prefs are read with true as the default.
        UISwitchButton wifi = more.findViewById(R.id.id_more_wifi_switch);
        assertTrue(wifi.isChecked());
        tap(wifi);
        tap(more.findViewById(R.id.id_more_alarm_switch));
        assertFalse(prefs.getBoolean("wifidownload", true));
        assertFalse(prefs.getBoolean("downloadAlarm", true));
        // A new MyMoreActivity reads the switch from prefs, which shows the value was kept.
        assertFalse(((UISwitchButton) TestSupport.start(MyMoreActivity.class).findViewById(R.id.id_more_wifi_switch)).isChecked());

        assertEquals("3.00K", text(more.getWindow().getDecorView(), R.id.moreTvClearcache));
        tap(more.findViewById(R.id.id_more_layout_clearcache));
        assertEquals("成功为你清理3.00K缓存", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());
        assertEquals("0M", text(more.getWindow().getDecorView(), R.id.moreTvClearcache));

        tap(more.findViewById(R.id.main_menu_about));
        WebActivity about = TestSupport.next(more, WebActivity.class);
        // About must load MyDB.aboutUrl as given, with no address rewriting.
        assertEquals(MyDB.aboutUrl, shadowOf((WebView) about.findViewById(R.id.WebView)).getLastLoadedUrl());
        tap(more.findViewById(R.id.id_more_layout_bind));
        TestSupport.next(more, BindAccountListActivity.class);
    }

    @Test
    public void j31DevModeSwitchesServerForTestUserAndClearsLogin() {
        TestSupport.login("xiaoming", "abc123");
        // As a release build has it; normalizeParams leaves the stand-in's address (neither www nor dev) as it is.
        ApiUrls.baseUrl = "http://www.school.example/";
        DevModeActivity dev = TestSupport.start(DevModeActivity.class);
        ((EditText) dev.findViewById(R.id.login_layout_name)).setText("devtester");
        ((EditText) dev.findViewById(R.id.login_layout_password)).setText("dev123456");
        tap(dev.findViewById(R.id.login_layout_button));
        // Logging in as the dev user brings up a MsgDialog to choose the server. Its right button
        // picks dev, so www becomes dev in both base and common URLs, the login is cleared, and
        // the screen closes.
        waitUntil("server choice", () -> ShadowDialog.getLatestDialog() instanceof MsgDialog);
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).rightButton);
        assertEquals("http://dev.school.example/", ApiUrls.baseUrl);
        assertEquals("http://dev.school.example/Api/AppCommon/", ApiUrls.commonApiUrl);
        assertEquals("", MyDB.userId);
        assertTrue(dev.isFinishing());
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void j32ShopPostsLoginFormAndWebPageLoadsItsUrl() throws Exception {
        TestSupport.login("xiaoming", "abc123");
        ShoppingActivity shop = TestSupport.start(ShoppingActivity.class);
        // Shadow.extract returns the PostRecordingWebView attached to this WebView. Its fields
        // hold what the activity passed to postUrl.
        PostRecordingWebView web = Shadow.extract(shop.findViewById(R.id.shopping_wbv));
        assertEquals(ApiUrls.appStatusWapUrl, web.postedUrl);
        // The shadow loads nothing, so the recorded form is posted to BackendStub over HTTP. The
        // page that comes back must greet the logged-in user and name the shop address.
        HttpURLConnection post = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(web.postedData);
        String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("xiaoming，欢迎来到商城（wap.valvolor.com）"));

        Intent intent = new Intent(TestSupport.app(), WebActivity.class).putExtra("url", "ss.school.example/Public/rule.html");
        WebActivity web2 = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("http://ss.school.example/Public/rule.html", shadowOf((WebView) web2.findViewById(R.id.WebView)).getLastLoadedUrl());
    }

    /** A link with a query of its own reaches the shop whole; both web screens go on when the user comes back. */
    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void j32ShopLinkKeepsItsQueryAndPagesGoOnAfterAPause() throws Exception {
        TestSupport.login("xiaoming", "abc123");
        // The link's own query, id=3&from=msg, must reach the shop unchanged inside the posted
        // form.
        Intent link = new Intent(TestSupport.app(), ShoppingActivity.class).putExtra("url", "wap.valvolor.com/goods?id=3&from=msg");
        ActivityController<ShoppingActivity> shop = Robolectric.buildActivity(ShoppingActivity.class, link).setup();
        PostRecordingWebView web = Shadow.extract(shop.get().findViewById(R.id.shopping_wbv));
        HttpURLConnection post = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(web.postedData);
        String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("欢迎来到商城（wap.valvolor.com/goods?id=3&from=msg）"));
        // Pausing and resuming the activity must resume its WebView too, which the shadow records.
        shop.pause().resume();
        assertTrue(web.wasOnResumeCalled());

        Intent intent = new Intent(TestSupport.app(), WebActivity.class).putExtra("url", "ss.school.example/Public/rule.html");
        ActivityController<WebActivity> rules = Robolectric.buildActivity(WebActivity.class, intent).setup();
        rules.pause().resume();
        assertTrue(shadowOf((WebView) rules.get().findViewById(R.id.WebView)).wasOnResumeCalled());
    }

    /** WebView whose postUrl is kept for the test, as loadUrl is by Robolectric's own shadow. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the activity calls postUrl.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }
}
