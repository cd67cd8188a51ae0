/*
 * Covers the download flows a user drives: fetching one lesson's video from the lesson list,
 * reviewing and deleting downloads in the manager, and the schoolbag shortcuts to the manager, the
 * wrong-answer list and an outside app. Every test logs in through loginToMain, which fixes the
 * network and storage that the download checks read. It then opens lesson lists with lessons,
 * which loads the chosen class before starting the lesson screen. Downloads finish against the
 * in-process backend, and their state is read back by lesson id from the DownloadManager
 * singleton. The static helpers at the end are shared with DownloadRulesTest.
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.activity.DownloadManagerActivity;
import com.valvolor.ms.activity.ErrorAnswersListActivity;
import com.valvolor.ms.activity.MyCourseActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.activity.VideoActivity;
import com.alibaba.fastjson.JSON;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.download.ApkDownloadService;
import com.valvolor.ms.download.DownloadManager;
import com.valvolor.ms.value.ClassObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * Size of every lesson video the backend serves, 256 × 1024 bytes. It shows as 256.0 KB in the
     * manager and as 0.2MB in the lesson row.
     */
    static final int LESSON_BYTES = 262144;

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void downloadLessonFromLessonList() {
        loginToMain();
        RecyclerView list = lessons("502");
        // Icons tell the row states apart: lesson 7101 shows the no-download icon, while 7102
        // shows the one offering a download.
        assertEquals(R.drawable.img_my_course_donwload_none, icon(row(list, "あ行・か行")));
        View row = row(list, "さ行・た行");
        assertEquals(R.drawable.img_my_course_donwload_un_load, icon(row));
        tap(row.findViewById(R.id.download_state_layout));
        // Waits for state 2, done; the file must then lie under the user's and the class's folders
        // at full size.
        TestSupport.waitUntil("download done", () -> state("7102") == 2);
        File file = new File(DownloadManager.getInstance().getDownload("7102").getFileSavePath());
        assertEquals(LESSON_BYTES, file.length());
        assertTrue(file.getPath().contains("/video/user-1001/502/"));
        assertEquals(R.drawable.img_old_class_delete, icon(row));
        assertEquals("0.2MB", text(row, R.id.course_size_tv));

        // A new lesson screen shows it done, and the lesson plays from the file.
        list = lessons("502");
        // A fresh lesson screen reads the download back from the manager, so the done icon must
        // outlast the old screen.
        row = row(list, "さ行・た行");
        assertEquals(R.drawable.img_old_class_delete, icon(row));
        tap(row);
        VideoActivity video = TestSupport.next((Activity) list.getContext(), VideoActivity.class);
        // Tapping a done row must play the local file; both sides go through File so the path
        // forms agree.
        assertEquals(file.getPath(), new File(shadowOf((android.widget.VideoView) video.findViewById(R.id.player_view)).getVideoPath()).getPath());
    }

    @Test
    public void manageDownloads() {
        loginToMain();
        RecyclerView list = lessons("502");
        download(list, "さ行・た行", "7102");
        download(list, "助词は・が", "7103");
        // Opened from the done notice.
        NotificationManager nm = (NotificationManager) list.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished download posts notification 99. The manager is started with the intent
        // saved in its content pending intent, as a tap on the notice would do.
        Intent notice = shadowOf(shadowOf(nm).getNotification(99).contentIntent).getSavedIntent();
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, notice).setup().get();
        RecyclerView rows = layout(manager.findViewById(R.id.download_list));
        // Both downloads appear as rows once the manager list is laid out.
        assertEquals(2, rows.getChildCount());
        // Newest first.
        assertEquals("助词は・が", text(rows.getChildAt(0), R.id.course_name_text));
        // A done row's own control offers to delete its video.
        tap(rows.getChildAt(0).findViewById(R.id.download_state_layout));
        assertEquals("是否删除此视频?", ((MsgDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
        // The left button declines, so both videos remain for the edit steps below.
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).leftButton);

        // actionbar_second_right enters edit mode; removing with nothing selected only raises a
        // toast.
        tap(manager.findViewById(R.id.actionbar_second_right));
        tap(manager.findViewById(R.id.remove_button));
        assertEquals("未选择视频文件", ShadowToast.getTextOfLatestToast());
        TextView selection = manager.findViewById(R.id.total_selection_text);
        // Selecting one row reports one file of 256 KB. The same bar button, now in edit mode,
        // selects all: 2 × 256 = 512 KB.
        tap(layout(rows).getChildAt(1));
        assertEquals("已选1个，共256.0 KB", selection.getText().toString());
        tap(manager.findViewById(R.id.actionbar_second_right));
        assertEquals("已选2个，共512.0 KB", selection.getText().toString());
        tap(manager.findViewById(R.id.remove_button));
        // The right button confirms the removal; the list empties only after the confirm is
        // handled, hence the wait.
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).rightButton);
        TestSupport.waitUntil("list emptied", () -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.empty_layout).getVisibility());
        // Both files are gone from disk, and 7102 is back in state 5, the not-downloaded state the
        // refusal tests also expect.
        assertFalse(new File(videoPath("502", "7102")).exists());
        assertFalse(new File(videoPath("502", "7103")).exists());
        assertEquals(5, state("7102"));

        // With no downloads left, entering edit mode is refused with a toast.
        tap(manager.findViewById(R.id.actionbar_second_right));
        assertEquals("无下载文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schoolbagRows() {
        ValvoLorMainActivity main = loginToMain();
        tap(main.findViewById(R.id.activity_main_tap_layout_schoolbag));
        // The schoolbag page is built only after the tab tap, so its menu rows are looked up once
        // they exist.
        TestSupport.waitUntil("schoolbag", () -> main.findViewById(R.id.rl_schoolbag_menu1) != null);
        tap(main.findViewById(R.id.rl_schoolbag_menu1));
        // Each menu row starts its screen; getNextStartedActivity also removes it from the queue.
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main.findViewById(R.id.rl_schoolbag_menu2));
        assertEquals(ErrorAnswersListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Not installed: the download offer, which hands the APK to the download service.
        tap(main.findViewById(R.id.rl_schoolbag_menu3));
        // With the outside app not installed, the menu offers its download in a MsgDialog, and the
        // left button accepts.
        MsgDialog offer = (MsgDialog) ShadowDialog.getLatestDialog();
        assertEquals("您手机中没有安装语法酷客户端,是否现在下载", offer.messageView.getText().toString());
        tap(offer.leftButton);
        // Accepting starts ApkDownloadService with the APK's backend address and a save path in
        // the apk folder.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(BackendStub.url() + "app/JP_grammarCool.apk", service.getStringExtra("apkUrl"));
        assertTrue(service.getStringExtra("path").endsWith("/apk/yufaku.apk"));
        // Robolectric records started services without running them, so the test builds the
        // service and calls onStartCommand itself. Once the file is in, an install activity is
        // started with the file's Uri as its data.
        Robolectric.buildService(ApkDownloadService.class, service).create().get().onStartCommand(service, 0, 1);
        TestSupport.waitUntil("install offer", () -> shadowOf(main).peekNextStartedActivity() != null);
        File apk = new File(service.getStringExtra("path"));
        assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());
        // The backend's APK is 128 KB, 131072 bytes.
        assertEquals(131072, apk.length());

        // Installed: it is launched.
        ComponentName launcher = new ComponentName("com.valvolor.gps", "com.valvolor.gps.activity.WelcomActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = launcher.getPackageName();
        // Registering the package and its launcher activity with the shadow package manager makes
        // the app count as installed, so menu row 4 launches it with ACTION_MAIN instead of
        // offering a download.
        shadowOf(main.getPackageManager()).installPackage(info);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        tap(main.findViewById(R.id.rl_schoolbag_menu4));
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(launcher, launch.getComponent());
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
    }

    // ---- shared with DownloadRulesTest ----

    /** Logs in and opens the main tabs, with wifi and a mounted card with 2 GB free of 4 GB. */
    static ValvoLorMainActivity loginToMain() {
        // Wifi is set first, since the download checks read the active network type.
        network(ConnectivityManager.TYPE_WIFI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's StatFs uses 4096-byte blocks, so 2^20 blocks are 4 GB and 2^19 blocks are
        // 2 GB, both free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        return TestSupport.next(TestSupport.login("xiaoming", "abc123"), ValvoLorMainActivity.class);
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network at all; any other type gives a connected network
        // of that kind.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The lesson list of one of the user's classes, opened as the class list opens it with the class it was sent. */
    static RecyclerView lessons(String classId) {
        // Cleared first so that a class left from an earlier call is never reused. If classId is
        // not among the user's classes, classInfo stays null and the mode check below fails.
        MyDB.classInfo = null;
        // Asks the class list endpoint directly for up to 10 of the user's classes; the entry
        // matching classId becomes MyDB.classInfo, which the lesson screen reads.
        String body = post(ApiUrls.majorCoursesUrl, "uid=" + MyDB.userId + "&limit_coun=10");
        for (ClassObject c : JSON.parseArray(JSON.parseObject(body).getString("data"), ClassObject.class)) {
            if (c.getClass_id().equals(classId)) {
                MyDB.classInfo = c;
            }
        }
        MyCourseActivity activity = TestSupport.start(MyCourseActivity.class);
        // Course model L opens on the week strip, so the review tab is tapped to reach the lesson
        // list.
        if ("L".equals(MyDB.classInfo.getCoursesModel())) {
            tap(activity.findViewById(R.id.mycourse_layout_over));
        }
        RecyclerView list = activity.findViewById(R.id.m_recycler_view);
        // Waits for more than one item, meaning lessons have loaded, then lays the list out so its
        // rows exist as children.
        TestSupport.waitUntil("lessons of " + classId, () -> list.getAdapter().getItemCount() > 1);
        return layout(list);
    }

    static String post(String url, String form) {
        // A plain POST: setDoOutput sends the form as the request body, and the whole reply is
        // read as UTF-8. Any failure is rethrown unchecked, so the calling test fails at once.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static RecyclerView layout(RecyclerView list) {
        // Measured and laid out by hand at a fixed 480 × 4000 so the rows are bound as child
        // views, which the finders read through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static View row(RecyclerView list, String name) {
        // Lays out first, then matches on the course name; children without a course_name_text are
        // passed over, and no match fails with the missing name.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.findViewById(R.id.course_name_text) != null && name.equals(text(v, R.id.course_name_text))) {
                return v;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Downloads one lesson from the list and waits until it is done. */
    static void download(RecyclerView list, String name, String lessonId) {
        tap(row(list, name).findViewById(R.id.download_state_layout));
        // Blocks until state 2, done, so callers can start the next download or open the manager
        // straight after.
        TestSupport.waitUntil("download of " + lessonId, () -> state(lessonId) == 2);
    }

    static int state(String lessonId) {
        // The state the manager keeps for the lesson id. As these tests use it: 0 waiting, 1
        // downloading, 2 done, 3 paused, 4 failed, 5 not downloaded.
        return DownloadManager.getInstance().getDownload(lessonId).getState();
    }

    static int icon(View row) {
        // The resource id the progress image's drawable was loaded from, which identifies the
        // row's state icon.
        return shadowOf(((ImageView) row.findViewById(R.id.bg_progress_image)).getDrawable()).getCreatedFromResId();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String videoPath(String classId, String lessonId) {
        // The path the app itself computes for a lesson video, so the tests check the same file
        // the download writes.
        return com.valvolor.ms.util.MyPath.getVideoCachePath(TestSupport.app(), classId, lessonId);
    }
}
