/*
 * Robolectric tests of the app's start. They cover the first-run guide against the later splash,
 * the back-to-leave prompt, the version check and the APK download through ApkDownloadService with
 * its progress notice, the update-then-ad order on Wifi, and a feedback push that sets a red dot
 * and opens the conversation. openTabs, also used by StartRulesTest, marks the guide as seen,
 * starts MainActivity, waits for the version check to fill MyDB.versionInfo and then runs out the
 * splash delay. Each test begins from TestSupport.freshStart, and the version data and the APK
 * come from BackendStub.
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvolor.ms.activity.MainActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.activity.mymore.ConversationListActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.AdvertDialog;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.download.ApkDownloadService;
import com.valvolor.ms.fragment.PersonerFragment;
import com.valvolor.ms.fragment.StudyCenterFragment;
import com.valvolor.ms.util.MyPath;
import com.umeng.fb.model.Reply;
import com.umeng.message.PushAgent;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J1 start, J2 app update, J33 push and feedback notice. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /** A returning user's start: the splash, then the tabs once the version check answered. */
    static ValvoLorMainActivity openTabs() {
        // FirstComeOn true means the guide was already seen; the first-run test below shows the
        // flag being set after the guide.
        MyDB.getUserPrefs(TestSupport.app()).edit().putBoolean("FirstComeOn", true).apply();
        MainActivity main = TestSupport.start(MainActivity.class);
        TestSupport.waitUntil("version info", () -> MyDB.versionInfo != null);
        // Four seconds covers the splash delay; the later-run test shows the tabs start at 4000 ms
        // and not at 3900.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return TestSupport.next(main, ValvoLorMainActivity.class);
    }

    @Test
    public void firstRunShowsGuideThenTabs() {
        MainActivity main = TestSupport.start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.welcome_viewpager);
        LinearLayout dots = main.findViewById(R.id.welcome_layout);
        // Four guide pages with one dot each.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // The selected dot shows on the orange first page and differs from the others.
        int selected = TestSupport.middle(dots.getChildAt(0).getBackground());
        // The selected dot must stand out from the theme colour behind the first page, and differ
        // from an unselected dot.
        assertTrue(TestSupport.apart(main.getResources().getColor(R.color.theme1), selected));
        assertTrue(TestSupport.apart(TestSupport.middle(dots.getChildAt(1).getBackground()), selected));
        // The last page hides the dots and carries the button that leaves the guide.
        pager.setCurrentItem(3);
        assertEquals(View.GONE, dots.getVisibility());
        tap(main.findViewById(R.id.welcome_first_c_button));
        // The start of the tabs is posted, so the looper is run before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        ValvoLorMainActivity tabs = TestSupport.next(main, ValvoLorMainActivity.class);
        // Coming from the guide, the tabs don't show the welcome_rv overlay at all; after the
        // splash it shows for two seconds.
        assertEquals(View.GONE, tabs.findViewById(R.id.welcome_rv).getVisibility());
        assertTrue(tabs.currentFragment instanceof StudyCenterFragment);
        assertTrue(MyDB.getUserPrefs(tabs).getBoolean("FirstComeOn", false));
    }

    @Test
    public void laterRunShowsSplashThenTabsAndAsksBeforeLeaving() {
        MyDB.getUserPrefs(TestSupport.app()).edit().putBoolean("FirstComeOn", true).apply();
        MainActivity main = TestSupport.start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.welcome_viewpager).getVisibility());
        // At 3900 ms nothing has started yet, and 100 ms later the tabs have: the splash lasts
        // exactly 4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(main).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ValvoLorMainActivity tabs = TestSupport.next(main, ValvoLorMainActivity.class);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.welcome_rv).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, tabs.findViewById(R.id.welcome_rv).getVisibility());

        // From another tab, the first back returns to the study centre without asking; only a back
        // on the study centre opens the leave dialog.
        tap(tabs.findViewById(R.id.activity_main_tap_layout_schoolbag));
        pressBack(tabs);
        assertTrue(tabs.currentFragment instanceof StudyCenterFragment);
        assertNull(ShadowDialog.getLatestDialog());
        pressBack(tabs);
        MsgDialog ask = (MsgDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(tabs.isFinishing());
        // The right button confirms leaving and finishes the tabs.
        tap(ask.rightButton);
        assertTrue(tabs.isFinishing());
    }

    /**
     * Dispatches both the down and the up event of one back press, then runs the looper so posted
     * work such as a dialog shows.
     */
    private static void pressBack(ValvoLorMainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newerVersionDownloadsApkWithProgressAndInstalls() throws Exception {
        ValvoLorMainActivity tabs = openTabs();
        tap(tabs.findViewById(R.id.activity_main_tap_layout_persion));
        TestSupport.waitUntil("personal tab", () -> tabs.currentFragment instanceof PersonerFragment);
        // The new-version marker shows because BackendStub reports a version above the installed
        // 1.0.0.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.more_version_newimg).getVisibility());
        tap(tabs.findViewById(R.id.rl_version));
        TestSupport.waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // The update dialog shows the ver_content text from the backend state.
        assertEquals(BackendStub.state().getJSONObject("version").getString("ver_content"),
                ((TextView) update.findViewById(R.id.dialog_updata_apk_message)).getText().toString());
        tap(update.findViewById(R.id.dialog_updata_apk_updata));

        // Choosing to update starts ApkDownloadService with the APK address as the apkUrl extra.
        Intent start = shadowOf(tabs.getApplication()).getNextStartedService();
        assertEquals(BackendStub.url() + "app/valvolor_v1.1.0.apk", start.getStringExtra("apkUrl"));
        // Called on the service itself: the controller would idle the looper past the whole download. The notice
        // is cancelled when the download ends, so the main looper runs one task at a time to see it.
        ApkDownloadService service = Robolectric.buildService(ApkDownloadService.class, start).create().get();
        // Start id 1 for a single start.
        service.onStartCommand(start, 0, 1);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = null;
        Intent install = null;
        // A 15-second deadline, the same as waitUntil uses.
        long end = System.currentTimeMillis() + 15000;
        while (install == null && System.currentTimeMillis() < end) {
            // Sleeping while the looper is idle lets the download threads post their next update.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Keeps the newest notice seen; it is gone once the download ends, so it has to be
            // caught between tasks.
            if (!shadowOf(nm).getAllNotifications().isEmpty()) {
                progress = shadowOf(nm).getAllNotifications().get(0);
            }
            // Other activity starts are skipped; only an ACTION_VIEW start counts as the install.
            Intent started = shadowOf(tabs.getApplication()).getNextStartedActivity();
            if (started != null) {
                install = Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
            }
        }
        assertNotNull("progress notice", progress);
        View shown = progress.contentView.apply(tabs, null);
        // The last notice seen before the cancel shows the finished percentage.
        assertEquals("apk 已下载：100%", ((TextView) shown.findViewById(R.id.content_view_text1)).getText().toString());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        File apk = new File(MyPath.M_APK_PATH, "valvolor.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The saved file has the full length, so a download that stopped early fails here.
        assertEquals(131072, apk.length());
        // After the download, the apkDownloadVersion pref holds -1 and not its default of 0.
        assertEquals(-1, MyDB.getUserPrefs(tabs).getInt("apkDownloadVersion", 0));
    }

    @Test
    public void startOnWifiOffersUpdateThenShowsAd() {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wifi network makes the start check for an update by itself (the
        // wifiUpdateChecked flag reset in freshStart).
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        openTabs();
        // After openTabs the update dialog is the latest one, and cancelling it brings up the
        // AdvertDialog.
        Dialog update = ShadowDialog.getLatestDialog();
        tap(update.findViewById(R.id.dialog_updata_apk_cancel));
        AdvertDialog ad = (AdvertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ImageView picture = ad.findViewById(R.id.dialog_advert_iv);
        // xUtils shows the loaded picture as its ReusableBitmapDrawable (the loading one before).
        TestSupport.waitUntil("ad picture from the stand-in", () -> picture.getDrawable() != null
                && picture.getDrawable().getClass().getSimpleName().equals("ReusableBitmapDrawable"));
    }

    @Test
    public void feedbackPushSetsRedDotAndClickOpensConversation() {
        ValvoLorMainActivity tabs = openTabs();
        View dot = tabs.findViewById(R.id.activity_main_tap_layout_persion_message_iv);
        assertEquals(View.GONE, dot.getVisibility());
        // A custom message with a feedback key sets the fb_msg pref and shows the red dot on the
        // personal tab.
        PushAgent push = PushAgent.getInstance(tabs);
        push.deliverCustomMessage("{\"feedback\":\"已收到您的反馈\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(MyDB.getUserPrefs(tabs).getBoolean("fb_msg", false));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Clicking the same message opens ConversationListActivity, which clears fb_msg.
        push.clickNotification("{\"feedback\":\"已收到您的反馈\"}");
        ConversationListActivity conversation = TestSupport.next(tabs, ConversationListActivity.class);
        assertFalse(MyDB.getUserPrefs(conversation).getBoolean("fb_msg", true));
        // The greeting, then the pushed reply once, though it was handed on at arrival and at the click.
        ListView replies = conversation.findViewById(R.id.feed_back_listview);
        // Two items: the greeting first, then the pushed reply at index 1.
        assertEquals(2, replies.getAdapter().getCount());
        assertEquals("已收到您的反馈", ((Reply) replies.getAdapter().getItem(1)).content);
    }
}
