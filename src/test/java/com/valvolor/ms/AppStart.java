/*
 * Walks one first-run session and prints what it sees instead of asserting anything. It builds the
 * launcher activity, waits for the version answer, then swipes through every guide page, taps into
 * the tab screen and visits its three tabs. After each step, show settles the main looper, saves a
 * screenshot named with a running two-digit counter, and prints the texts a user could see.
 * Together the console log and target/screens record the whole walk.
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvolor.ms.activity.MainActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.config.MyDB;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (not a test of the normal run): the backend stand-in, MyApplication and the launcher MainActivity, then a
 * first-time user's walk through the guide pages into the three tabs; prints each screen's visible texts and writes
 * target/screens/NN-name.png. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Shared by every show call and incremented before formatting, so the first screenshot is
     * numbered 01.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        TestSupport.freshStart();
        System.out.println("backend stand-in at " + System.getProperty("ms.baseUrl"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.welcome_viewpager);
        // The version check answers while the user reads the guide.
        TestSupport.waitUntil("version info", () -> MyDB.versionInfo != null);
        show(main, "guide-1");
        // Pages are counted from the adapter, so a new guide page adds a swipe and a screenshot
        // without any change here; page 1 is shown before the loop.
        for (int page = 2; page <= pager.getAdapter().getCount(); page++) {
            swipeLeft(pager);
            show(main, "guide-" + page);
        }
        // The main looper is idled after the tap so the click's work runs before next looks for
        // the started ValvoLorMainActivity.
        tap(main.findViewById(R.id.welcome_first_c_button));
        ShadowLooper.idleMainLooper();
        ValvoLorMainActivity tabs = TestSupport.next(main, ValvoLorMainActivity.class);
        show(tabs, "study-centre");
        tap(tabs.findViewById(R.id.activity_main_tap_layout_schoolbag));
        show(tabs, "schoolbag");
        tap(tabs.findViewById(R.id.activity_main_tap_layout_persion));
        show(tabs, "personal");
    }

    /** A finger dragged from right to left across most of the pager. */
    private static void swipeLeft(ViewPager pager) {
        // The drag starts at 80% of the width and moves 6% ten times, ending at 20%, a sweep of
        // 60% of the pager; each move follows 16 ms of looper time, so the moves are spread out as
        // in a real drag.
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            x -= pager.getWidth() * 0.06f;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // One second of main-looper time lets the pager's settling scroll run before the next
        // screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        // With screens starting at 0, the first call gives "01-guide-1"; %02d keeps file names
        // sorting in order up to 99.
        String file = String.format("%02d-%s", ++screens, name);
        // Drawing also ends a pager's scroll, so the texts are collected after it.
        TestSupport.screenshot(activity, file);
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " / " + name + " (target/screens/" + file + ".png)");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown ends this branch, so nothing beneath a hidden parent is
        // printed.
        if (!view.isShown()) {
            return;
        }
        // The walk is depth-first in child order, so texts print in layout order; empty TextViews
        // and those with no visible on-screen area are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
