/*
 * Exercises the class screens end to end under Robolectric, each test starting from freshStart and
 * driving real activities, fragments and dialogs against the in-process backend. Some tests edit
 * the backend's shared state while holding its class lock. Most tests log in to the study centre,
 * open a class, and then tap rows, day slots and buttons, asserting on toasts, dialogs, view
 * visibility and started activities. One test checks the reminder-time arithmetic directly, and
 * another fires video-player callbacks by hand to check where playback resumes. Helpers for
 * logging in, finding rows, tapping and waiting come in through the static imports of TestSupport
 * and ClassJobsTest.
 */
package com.valvolor.ms;

import static com.valvolor.ms.ClassJobsTest.*;
import static com.valvolor.ms.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valvolor.ms.activity.MyCourseActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.activity.VideoActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.dialog.ReportDialog;
import com.valvolor.ms.fragment.StudyCenterFragment;
import com.valvolor.ms.fragment.myclass.OldClassReviewFragment;
import com.valvolor.ms.util.SetBeforeTime;
import com.valvolor.ms.value.AlarmObject;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ClassRulesTest {

    @Before
    public void setUp() {
        freshStart();
    }

    /**
     * Builds a reminder that holds only the start fields; the arithmetic test below compares
     * nothing else.
     */
    private static AlarmObject at(int year, int month, int day, int hour, int minute) {
        AlarmObject a = new AlarmObject();
        a.setStart_year(year);
        a.setStart_month(month);
        a.setStart_day(day);
        a.setStart_hour(hour);
        a.setStart_minute(minute);
        return a;
    }

    /**
     * Renders the start fields zero-padded as year-month-day hour:minute, so one string assert
     * checks all five and a wrong carry shows plainly in the failure; 2027, 2, 28, 23, 55 gives
     * 2027-02-28 23:55.
     */
    private static String text(AlarmObject a) {
        return String.format("%d-%02d-%02d %02d:%02d", a.getStart_year(), a.getStart_month(), a.getStart_day(), a.getStart_hour(), a.getStart_minute());
    }

    @Test
    public void setBeforeTimeCarriesAcrossHourDayMonthAndYear() {
        // Each case borrows one unit further than the last. 10:05 less 15 minutes stays in the day
        // at 09:50. 2027-03-01 00:10 falls back into a 28-day February. The same time in 2028
        // lands on 29 February. 1 January 00:05 rolls back into the previous year.
        List<AlarmObject> minutes = SetBeforeTime.setBeforeTimeMin(15, Arrays.asList(at(2027, 6, 5, 10, 5),
                at(2027, 3, 1, 0, 10), at(2028, 3, 1, 0, 10), at(2027, 1, 1, 0, 5)));
        assertEquals("2027-06-05 09:50", text(minutes.get(0)));
        assertEquals("2027-02-28 23:55", text(minutes.get(1)));
        assertEquals("2028-02-29 23:55", text(minutes.get(2)));
        assertEquals("2026-12-31 23:50", text(minutes.get(3)));
        // Hours borrow the same way: 01:30 less two hours crosses midnight into 30 April, a 30-day
        // month, while 14:00 gives 12:00 with no carry.
        List<AlarmObject> hours = SetBeforeTime.setBeforeTimeHour(2, Arrays.asList(at(2027, 5, 1, 1, 30), at(2027, 7, 9, 14, 0)));
        assertEquals("2027-04-30 23:30", text(hours.get(0)));
        assertEquals("2027-07-09 12:00", text(hours.get(1)));
    }

    /**
     * Imitates a user scroll to the bottom. After the jump to the last item, the scroll state goes
     * from dragging to idle through the non-public setScrollState, so listeners that act when a
     * drag settles see one end at the last row.
     */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // An always-true wait, there so queued layout work can run and the jump takes effect
        // before the state changes.
        waitUntil("layout", () -> true);
        ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_DRAGGING));
        ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_IDLE));
    }

    @Test
    public void recordedClassesArePagedBySoftEnd() {
        // The backend's state is edited while holding its class lock, the same lock its threads
        // take to answer, so no request reads the class list half changed.
        synchronized (BackendStub.class) {
            JSONObject state = BackendStub.state();
            // Entry 1 of the class list serves as the template. Five copies with ids 601 to 605
            // are appended and enrolled for user 0, giving seven classes: a first page of five and
            // a second page of two.
            JSONObject recorded = state.getJSONArray("classes").getJSONObject(1);
            for (int i = 1; i <= 5; i++) {
                JSONObject c = (JSONObject) recorded.clone();
                c.put("class_id", "60" + i);
                c.put("title", "录播课" + i);
                state.getJSONArray("classes").add(c);
                state.getJSONArray("users").getJSONObject(0).getJSONArray("classes").add("60" + i);
            }
        }
        ValvoLorMainActivity main = studyCentre("xiaoming", "abc123");
        RecyclerView list = main.findViewById(R.id.main_recycler);
        // Each card answer reloads the list from page one: page on only after those reloads.
        waitForRequests();
        // The first pager page is the class list fragment; its private loading flag, read by
        // reflection, tells whether a page request is still running.
        Object classes = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
        // The card banner and the first five of seven classes, no request running.
        BooleanSupplier idleOnFirstPage = () -> list.getAdapter().getItemCount() == 6 && !(boolean) ReflectionHelpers.getField(classes, "loading");
        // Worked count: one banner row plus five classes is 6 items on page one; after page two it
        // is 1 + 7 = 8.
        waitUntil("first page", idleOnFirstPage);
        // A next page that fails leaves the list free to page on at a later scroll.
        withFailingUrl("majorCoursesUrl", () -> waitUntil("failed page", () -> {
            // Scrolls only while idle on page one, so a request already in flight is not doubled;
            // the wait ends when the failed page shows its error dialog.
            if (idleOnFirstPage.getAsBoolean()) {
                scrollToEnd(list);
            }
            return ShadowDialog.getLatestDialog() instanceof MsgDialog;
        }));
        // Scrolls again, as a user would, when the list was still busy or not laid out.
        waitUntil("second page", () -> {
            // With the failing address restored, the next scroll at the bottom asks for page two
            // again; the wait ends once its two classes are in.
            if (idleOnFirstPage.getAsBoolean()) {
                scrollToEnd(list);
            }
            return list.getAdapter().getItemCount() == 8;
        });
        // A scroll past the last page adds nothing; it only raises the toast saying every class is
        // shown, and the count stays at 8.
        scrollToEnd(list);
        // The last appended copy, the title ending in 5, must be among the rows, which proves page
        // two arrived.
        row(list, R.id.class_name_tv, "录播课5");
        assertEquals("所有的班级都显示啦~", ShadowToast.getTextOfLatestToast());
        assertEquals(8, list.getAdapter().getItemCount());
    }

    /** Destroys the fragment's view and builds it again, the instance kept, as a pager does with a page it leaves and comes back to. */
    private static void rebuildView(FragmentManager fm, Fragment f) {
        // Detach and then attach, each committed at once with commitNow, so the view is destroyed
        // and rebuilt before the next line looks at it.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
    }

    @Test
    public void rebuiltViewsKeepTheirPagesAndLessons() {
        ValvoLorMainActivity main = studyCentre("xiaoming", "abc123");
        FragmentManager fm = main.getSupportFragmentManager();
        // Rebuilds the study centre fragment found among the activity's fragments. The pager must
        // still hold three pages and the class list must still show its rows.
        rebuildView(fm, fm.getFragments().stream().filter(f -> f instanceof StudyCenterFragment).findFirst().get());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        row(main.findViewById(R.id.main_recycler), R.id.class_name_tv, "日语入门录播课");
        MyCourseActivity course = openClass(main, "日语入门录播课").get();
        RecyclerView lessons = course.findViewById(R.id.m_recycler_view);
        row(lessons, R.id.course_name_text, "あ行・か行");
        // The same rebuild is applied to the lesson review fragment inside the class screen; its
        // list must still show the first lesson afterwards.
        rebuildView(course.getSupportFragmentManager(), fragment(course, OldClassReviewFragment.class));
        row(course.findViewById(R.id.m_recycler_view), R.id.course_name_text, "あ行・か行");
    }

    private static void clearStarted(android.app.Activity activity) {
        // Pops started activities until the queue is empty, so a later null from
        // getNextStartedActivity means nothing was started after this call.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void suspendedUserCannotOpenAClass() {
        ValvoLorMainActivity main = studyCentre("lisi", "lisi888");
        // Drained first, so that no start made before the tap can affect the assertNull below.
        clearStarted(main);
        // The tap goes to the row's touch_view. It must yield the refusal toast and start no
        // activity.
        tap(row(main.findViewById(R.id.main_recycler), R.id.class_name_tv, "日语N3直播班").findViewById(R.id.touch_view));
        assertEquals("休学状态中，无法查看班级详情", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Built with a score but shown with no rating listener, the check-in dialog shows its notice. */
    @Test
    public void scoreDialogWithoutListenerShowsNotice() {
        // A bare activity is enough to host the dialog. The second argument is the score, and no
        // rating listener is ever set, which is the case under test.
        ReportDialog dialog = new ReportDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 2);
        dialog.show();
        // view2 holds the notice; tapping click_tv must then close the dialog.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view2).getVisibility());
        tap(dialog.findViewById(R.id.click_tv));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void liveClassWeekStripNotYetOpenAndLessonWithoutVideo() {
        ValvoLorMainActivity main = studyCentre("xiaoming", "abc123");
        // The live class opens on its week strip; the wait below holds until the online class
        // fragment has filled weekClassList.
        MyCourseActivity course = openClass(main, "日语N3直播班").get();
        TextView lessonName = course.findViewById(R.id.my_course_list_tv_name);
        waitUntil("week", () -> ReflectionHelpers.getField(fragment(course, com.valvolor.ms.fragment.myclass.OnlineClassFragment.class), "weekClassList") != null);
        // Slot i is the day i - 1 days from today; its lesson is the first of that day.
        String[] expected = new String[7];
        // Ids run from highest to lowest, so when two lessons share a slot the lower id is written
        // last and kept. Ids whose slot falls outside 0 to 6 are off the strip and skipped.
        for (String id : new String[]{"7006", "7005", "7004", "7003", "7002", "7001"}) {
            int s = slot(id);
            if (s >= 0 && s < 7) {
                expected[s] = lesson(id).getString("name");
            }
        }
        int[] days = {R.id.my_course_ll_day1, R.id.my_course_ll_day2, R.id.my_course_ll_day3, R.id.my_course_ll_day4,
                R.id.my_course_ll_day5, R.id.my_course_ll_day6, R.id.my_course_ll_day7};
        // Each of the seven day views is tapped. It must show either the empty panel or the detail
        // panel with the lesson named in the expected array.
        for (int i = 0; i < 7; i++) {
            tap(course.findViewById(days[i]));
            if (expected[i] == null) {
                assertEquals("slot " + i, View.VISIBLE, course.findViewById(R.id.my_course_ll_empty_content).getVisibility());
            } else {
                assertEquals("slot " + i, View.VISIBLE, course.findViewById(R.id.my_course_ll_class_detail).getVisibility());
                assertEquals("slot " + i, expected[i], lessonName.getText().toString());
            }
        }
        // Tomorrow's lesson cannot be checked in yet: the stand-in's wait is shown.
        tap(course.findViewById(days[slot("7004")]));
        // Taps the check-in icon on tomorrow's lesson; the refusal arrives as a ReportDialog,
        // hence the wait before reading it.
        tap(course.findViewById(R.id.my_course_iv_baodao));
        waitUntil("refusal", () -> ShadowDialog.getLatestDialog() instanceof ReportDialog);
        Dialog refusal = ShadowDialog.getLatestDialog();
        // Only the start of the text is compared: the hours part of the time left until check-in
        // opens.
        assertTrue(((TextView) refusal.findViewById(R.id.report_time_tv)).getText().toString().startsWith("距离报到开放还有23小时"));
        // Closes the refusal before moving to the review tab.
        tap(refusal.findViewById(R.id.click_tv));
        // Lesson review: a lesson without a video opens nothing; in the player it gets the address message.
        tap(course.findViewById(R.id.mycourse_layout_over));
        RecyclerView lessons = course.findViewById(R.id.m_recycler_view);
        // Drained so the assertNull below sees only what the tap on the third lesson started.
        clearStarted(course);
        tap(row(lessons, R.id.course_name_text, "第3课 购物会话"));
        assertNull(shadowOf(course).getNextStartedActivity());
        tap(row(lessons, R.id.course_name_text, "第1课 初次见面"));
        // The player is built from parcelled(course), the intent taken from the class screen after
        // the tap on lesson 1.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, parcelled(course)).setup().get();
        // The player asks before using mobile data; the test accepts here and again after every
        // lesson switch.
        acceptMobileData();
        ListView list = video.findViewById(R.id.course_list);
        // performItemClick takes the row view, its position and its id. Position 2 is the lesson
        // without a video, and it must end in the failed-address toast.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        acceptMobileData();
        waitUntil("message", () -> "地址获取失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Back on a lesson left for another, the player goes on from there; after the pause button, from the pause. */
    @Test
    public void playerKeepsEachLessonsPlaceAndThePause() {
        ValvoLorMainActivity main = studyCentre("xiaoming", "abc123");
        MyCourseActivity course = openClass(main, "日语入门录播课").get();
        tap(row(course.findViewById(R.id.m_recycler_view), R.id.course_name_text, "あ行・か行"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, parcelled(course)).setup().get();
        acceptMobileData();
        android.widget.VideoView player = video.findViewById(R.id.player_view);
        ShadowVideoView view = shadowOf(player);
        String base = BackendStub.url() + "video/lesson_";
        // The player must first load lesson 7101's file from the backend's video path.
        waitUntil("video url", () -> (base + "7101.mp4").equals(view.getVideoPath()));
        // The shadow video view does not prepare media itself, so the test gives it a 60 s
        // duration and calls the prepared listener by hand.
        view.setDuration(60000);
        view.getOnPreparedListener().onPrepared(null);
        SeekBar bar = video.findViewById(R.id.time_seek);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // A seek is the three calls a drag makes: start tracking, set the progress in
        // milliseconds, and stop tracking. This one moves to 30 s.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        seek.onStopTrackingTouch(bar);
        ListView list = video.findViewById(R.id.course_list);
        // Switching to lesson 7102 must keep 7101's place at 30 s; 7102 is then sought to 10 s.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        acceptMobileData();
        waitUntil("next video", () -> (base + "7102.mp4").equals(view.getVideoPath()));
        seek.onStartTrackingTouch(bar);
        bar.setProgress(10000);
        seek.onStopTrackingTouch(bar);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        acceptMobileData();
        waitUntil("first video again", () -> (base + "7101.mp4").equals(view.getVideoPath()));
        // Returning to the first lesson resumes at its own 30 s, not at 7102's 10 s.
        assertEquals(30000, player.getCurrentPosition());

        seek.onStartTrackingTouch(bar);
        bar.setProgress(45000);
        seek.onStopTrackingTouch(bar);
        // Two taps on the play button pause and then resume; playback must continue from the 45 s
        // seek.
        tap(video.findViewById(R.id.play_button));
        tap(video.findViewById(R.id.play_button));
        assertEquals(45000, player.getCurrentPosition());
    }
}
