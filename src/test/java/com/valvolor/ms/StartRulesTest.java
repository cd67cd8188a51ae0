/*
 * Tests of the rules the update decision rests on: ApkUtils.compareVersions, and
 * MainActivity.decideUpdate through needUp, which puts a new VersionObject on the activity and
 * reads MyDB.versionInfo.isNeedUp afterwards. Another test recreates the tabs and checks that no
 * fragment class is added twice. The last drives ApkUpdater.checkUpdate through its dialogs when
 * the update is forced, when there is no download link, and when ad_show is 0.
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.tap;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.valvolor.ms.activity.MainActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.apkupdate.ApkUpdater;
import com.valvolor.ms.apkupdate.ApkUtils;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.AdvertDialog;
import com.valvolor.ms.value.VersionObject;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules J2 rests on: version comparison and the update decision, forced update and the ad after it. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void versionComparisonDecidesUpdate() {
        // Missing parts count as zero, so "1.2.0" equals "1.2"; parts compare as numbers, so 10
        // beats 9. A longer version wins when the shared parts are equal, and the first part alone
        // decides "2" against "1.9.9".
        assertEquals(0, ApkUtils.compareVersions("1.2.0", "1.2"));
        assertEquals(1, ApkUtils.compareVersions("1.10", "1.9"));
        assertEquals(-1, ApkUtils.compareVersions("1.0", "1.0.1"));
        assertEquals(1, ApkUtils.compareVersions("2", "1.9.9"));

        // Installed: version name 1.0.0, version code 1.
        MainActivity main = TestSupport.start(MainActivity.class);
        // decideUpdate writes into MyDB.versionInfo, so the start's own check has to fill it
        // first.
        TestSupport.waitUntil("version info", () -> MyDB.versionInfo != null);
        // A leading V is accepted, and update 0 means no update even for a newer number. "2" beats
        // 1.0.0 on its first part while "1" equals it, and "V1.x" leads to no update.
        assertEquals(true, needUp(main, "V1.0.1", 1));
        assertEquals(false, needUp(main, "V1.0.0", 1));
        assertEquals(false, needUp(main, "V0.9.9", 1));
        assertEquals(false, needUp(main, "V2.0.0", 0));
        assertEquals(true, needUp(main, "2", 1));
        assertEquals(false, needUp(main, "1", 1));
        assertEquals(false, needUp(main, "V1.x", 1));
    }

    private static boolean needUp(MainActivity main, String number, int update) {
        // A new VersionObject on each call, so fields set by an earlier case can't carry over.
        main.version = new VersionObject();
        main.version.setVer_number(number);
        main.version.setUpdate(update);
        main.decideUpdate();
        return MyDB.versionInfo.isNeedUp();
    }

    @Test
    public void recreatedTabsKeepOneFragmentEach() {
        ActivityController<ValvoLorMainActivity> tabs = Robolectric.buildActivity(ValvoLorMainActivity.class).setup();
        tap(tabs.get().findViewById(R.id.activity_main_tap_layout_schoolbag));
        // Recreating restores the fragments from saved state, and the tabs must not add a second
        // copy of one. For example, two StudyCenterFragments and one other would give a size of 3
        // against 2 distinct classes.
        tabs.recreate();
        ShadowLooper.idleMainLooper();
        List<Fragment> added = tabs.get().getSupportFragmentManager().getFragments();
        assertEquals(added.size(), added.stream().map(Object::getClass).distinct().count());
    }

    @Test
    public void forcedUpdateClosesOnLaterOtherwiseAdRulesApply() {
        // A min_ver above the installed 1.0.0 marks the update as forced.
        BackendStub.state().getJSONObject("version").put("min_ver", "V1.0.1");
        ValvoLorMainActivity tabs = StartJobsTest.openTabs();
        assertEquals(1, MyDB.versionInfo.getForced());

        // Not forced, from the personal tab (no ad there): "later" only closes the dialog.
        MyDB.versionInfo.setForced(0);
        assertFalse(later(tabs, false) instanceof AdvertDialog);
        // No download link: no update dialog, the ad at once; with ad_show 0 no ad after "later".
        String link = MyDB.versionInfo.getDownload_link();
        MyDB.versionInfo.setDownload_link("");
        ApkUpdater.checkUpdate(tabs, true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdvertDialog);
        MyDB.versionInfo.setDownload_link(link);
        // With ad_show 0, answering "later" shows no ad, and an update that isn't forced leaves
        // the tabs open.
        MyDB.versionInfo.setAd_show(0);
        assertFalse(later(tabs, true) instanceof AdvertDialog);
        assertFalse(tabs.isFinishing());

        // Once forced, "later" finishes the tabs.
        MyDB.versionInfo.setForced(1);
        later(tabs, true);
        assertTrue(tabs.isFinishing());
    }

    /** Checks for an update and answers "later"; returns the dialog shown last. */
    private static Dialog later(ValvoLorMainActivity tabs, boolean adEnabled) {
        // The adEnabled argument is passed straight to checkUpdate; the cancel button is the
        // "later" answer.
        ApkUpdater.checkUpdate(tabs, adEnabled);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_updata_apk_cancel));
        return ShadowDialog.getLatestDialog();
    }
}
