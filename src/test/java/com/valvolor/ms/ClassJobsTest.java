/*
 * Robolectric tests of the study centre and class screens: the user header, the list of my
 * classes, lesson reminder alarms, a class's schedule and check-in, and recorded video playback
 * with saved progress. A test logs in, opens ValvoLorMainActivity and waits for its RecyclerView.
 * Screens started from there are not launched by Robolectric: the test reads the recorded intent
 * and builds the next activity from it. Assertions read both the views and BackendStub.state(),
 * which the tests also change under the BackendStub class lock before a screen fetches the data.
 * The static helpers here are package-visible so that other test classes can use them as well.
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valvolor.ms.activity.MyCourseActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.activity.VideoActivity;
import com.valvolor.ms.activity.mymore.MyMoreLiveAlarmActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.fragment.myclass.OnlineClassFragment;
import com.valvolor.ms.value.Course;
import com.valvolor.ms.view.XFNCalendarView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

    /**
     * Every test begins from `freshStart()`, so state changed by an earlier test is not seen.
     */
    @Before
    public void setUp() {
        freshStart();
    }

    /** Logs in through the login screen and opens the study centre, waiting for my classes. */
    static ValvoLorMainActivity studyCentre(String user, String password) {
        login(user, password);
        ValvoLorMainActivity main = start(ValvoLorMainActivity.class);
        RecyclerView list = main.findViewById(R.id.main_recycler);
        // More than one child means at least one class row has arrived after the header row.
        waitUntil("my classes", () -> list.getChildCount() > 1);
        return main;
    }

    /**
     * Waits until a child with the given text is attached, then scans again and returns it. Only
     * children that are laid out are searched, so a row scrolled out of view is never found.
     */
    static View row(RecyclerView list, int textId, String text) {
        waitUntil("row " + text, () -> find(list, textId, text) != null);
        return find(list, textId, text);
    }

    private static View find(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            // `contentEquals` compares the CharSequence in a TextView directly, including spanned
            // text.
            if (t != null && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a class of my classes and opens MyCourseActivity with the intent the tap started. */
    static ActivityController<MyCourseActivity> openClass(ValvoLorMainActivity main, String title) {
        // The tap goes to the row's `touch_view`, not to the row itself.
        tap(row(main.findViewById(R.id.main_recycler), R.id.class_name_tv, title).findViewById(R.id.touch_view));
        // Robolectric only records an activity start. The test takes that intent and builds
        // MyCourseActivity from it, through create, start and resume.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCourseActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the controller rather than the activity, so a caller can later pause and resume
        // the screen.
        return Robolectric.buildActivity(MyCourseActivity.class, intent).setup();
    }

    /** The intent the activity started last, after a trip through a Parcel as between processes. */
    static Intent parcelled(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Parcel p = Parcel.obtain();
        // Writing to a Parcel and reading back, with the position rewound to 0 first, forces every
        // extra to survive marshalling. An extra that cannot be parcelled fails here.
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    /**
     * Returns the live JSON of a lesson from backend state, so changes made through it are seen by
     * the app. An unknown id throws, with the id as the message.
     */
    static JSONObject lesson(String id) {
        for (Object l : BackendStub.state().getJSONArray("lessons")) {
            if (id.equals(((JSONObject) l).getString("lesson_id"))) {
                return (JSONObject) l;
            }
        }
        throw new IllegalArgumentException(id);
    }

    /** The week strip slot of a lesson: slot 1 is today, slot 0 yesterday. */
    static int slot(String lessonId) {
        // `start_date` holds epoch seconds. It is turned into a date in the system time zone, the
        // same zone that `LocalDate.now()` uses.
        LocalDate day = Instant.ofEpochSecond(lesson(lessonId).getLongValue("start_date")).atZone(ZoneId.systemDefault()).toLocalDate();
        // For example, a lesson starting today gives 1 + 0 = 1, tomorrow gives 2, and yesterday
        // gives 0.
        return 1 + (int) ChronoUnit.DAYS.between(LocalDate.now(), day);
    }

    /**
     * Returns the first fragment of the activity that is of the given type. If there is none, the
     * test fails with the type's name.
     */
    static <T extends Fragment> T fragment(MyCourseActivity course, Class<T> type) {
        for (Fragment f : course.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    static void pullDown(View view) {
        // Sends a drag from y=10 down to y=450: one down event, 22 move events in steps of 20
        // pixels from 30 to 450, then an up event. All events share one timestamp.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 450; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** Accepts the mobile data question the player asks off wifi. */
    static void acceptMobileData() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Does nothing unless the latest dialog is showing and has `button1`, so it can be called
        // whether or not the question appeared.
        if (d != null && d.isShowing() && d.findViewById(R.id.button1) != null) {
            tap(d.findViewById(R.id.button1));
        }
    }

    @Test
    public void j12StudyCentreHeader() {
        ValvoLorMainActivity main = studyCentre("xiaoming", "abc123");
        TextView name = main.findViewById(R.id.user_name_tv);
        TextView score = main.findViewById(R.id.user_scroe_tv);
        waitUntil("user info", () -> "xiaoming".contentEquals(name.getText()));
        assertEquals("学分：3", score.getText().toString());
        ImageView head = main.findViewById(R.id.persion_header_iv);
        // Robolectric reports -1 for a drawable that was not created from a resource. A bitmap
        // with -1 means an avatar was loaded, not a placeholder resource shown.
        waitUntil("avatar", () -> head.getDrawable() instanceof BitmapDrawable && shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
        // The class card banner heads the recorded class list.
        row(main.findViewById(R.id.main_recycler), R.id.title_tv, "年度学习卡  剩余180天");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tablayout).getVisibility());
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tablayout)).getTabCount());
        // Pull to refresh reloads the header from the stand-in.
        synchronized (BackendStub.class) {
            // Adds a credit worth 4 for uid 1001. After the refresh the score must go from 3 to 3
            // + 4 = 7, which proves the header is fetched again and not kept from before.
            BackendStub.state().getJSONArray("credits").add(JSONObject.parseObject(
                    "{\"uid\":\"1001\",\"class_id\":\"502\",\"category\":3,\"title\":\"t\",\"score\":4,\"time\":0,\"lesson_id\":\"7102\"}"));
        }
        // The drag goes to the refresh layout itself, which starts the reload.
        pullDown(main.findViewById(R.id.refresh_layout));
        waitUntil("refreshed score", () -> "学分：7".contentEquals(score.getText()));
    }

    @Test
    public void j13MyClassesOpenTheClass() {
        ValvoLorMainActivity main = studyCentre("xiaoming", "abc123");
        RecyclerView list = main.findViewById(R.id.main_recycler);
        View live = row(list, R.id.class_name_tv, "日语N3直播班");
        assertEquals("第3课 购物会话", ((TextView) live.findViewById(R.id.class_of_lession_name_tv)).getText().toString());
        View recorded = row(list, R.id.class_name_tv, "日语入门录播课");
        // A class with no live lesson shows this two-line text in its row.
        assertEquals("课程已完结\n无直播信息", ((TextView) recorded.findViewById(R.id.class_over_remind_txt_tv)).getText().toString());
        MyCourseActivity course = openClass(main, "日语入门录播课").get();
        // Opening a class sets the static `MyDB.classInfo`, which other screens read. The recorded
        // class has id 502.
        assertEquals("502", MyDB.classInfo.getClass_id());
        assertEquals(View.GONE, course.findViewById(R.id.mycourse_layout_live).getVisibility());
    }

    @Test
    public void j14LessonRemindersAtTheChosenLeadTime() {
        MyMoreLiveAlarmActivity choose = start(MyMoreLiveAlarmActivity.class);
        ListView rows = choose.findViewById(R.id.listView);
        // Row 4 is passed as both position and id. Choosing a row closes the screen at once.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4); // 1小时
        assertTrue(choose.isFinishing());
        // Logging in and opening the study centre is what schedules the alarms, at the lead time
        // chosen above.
        studyCentre("xiaoming", "abc123");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // One alarm for each coming lesson of xiaoming's live class: 7004, 7005, 7006.
        List<Long> expected = new ArrayList<>();
        for (String id : new String[]{"7004", "7005", "7006"}) {
            // Each trigger time is the lesson start minus 3600 seconds, in milliseconds. For
            // example, a start_date of 1,000,000 gives (1,000,000 − 3600) × 1000 = 996,400,000.
            expected.add((lesson(id).getLongValue("start_date") - 3600) * 1000);
        }
        List<Long> times = new ArrayList<>();
        waitUntil("alarms", () -> {
            // The list is rebuilt on each poll, so only the latest snapshot is compared. List
            // equality also requires the alarms to be in lesson order.
            times.clear();
            alarms.getScheduledAlarms().forEach(a -> times.add(a.getTriggerAtMs()));
            return times.equals(expected);
        });
        NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing the first alarm must post exactly one notification, whose text names the one-hour
        // lead.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        waitUntil("reminder", () -> shadowOf(notes).getAllNotifications().size() == 1);
        Notification n = shadowOf(notes).getAllNotifications().get(0);
        assertEquals("您的直播课将在1小时后开始，请做好上课准备", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // "不提醒" stops the reminders.
        notes.cancelAll();
        choose = start(MyMoreLiveAlarmActivity.class);
        rows = choose.findViewById(R.id.listView);
        // Row 0 turns reminders off. The alarm that is still scheduled is fired again, and no
        // notification may follow.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        waitUntil("broadcast", () -> true);
        assertEquals(0, shadowOf(notes).getAllNotifications().size());
    }

    @Test
    public void j18ClassDetailScheduleAndCheckIn() {
        // Lesson 7003 began five minutes ago; keep it on today's slot even just after midnight.
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        synchronized (BackendStub.class) {
            lesson("7003").put("start_date", Math.max(lesson("7003").getLongValue("start_date"), midnight));
        }
        ValvoLorMainActivity main = studyCentre("xiaoming", "abc123");
        MyCourseActivity course = openClass(main, "日语N3直播班").get();
        TextView lessonName = course.findViewById(R.id.my_course_list_tv_name);
        TextView score = course.findViewById(R.id.my_course_score);
        assertEquals("日语N3直播班", ((TextView) course.findViewById(R.id.my_course_title)).getText().toString());
        assertEquals("目前学分：2", score.getText().toString());
        waitUntil("today's lesson", () -> "第3课 购物会话".contentEquals(lessonName.getText()));
        // The day view ids are numbered from 1 while the slots are numbered from 0, so
        // `my_course_tv_day2` is slot 1, today.
        assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), ((TextView) course.findViewById(R.id.my_course_tv_day2)).getText().toString());
        // The calendar marks this month's lesson days.
        OnlineClassFragment online = fragment(course, OnlineClassFragment.class);
        tap(course.findViewById(R.id.my_course_ib_calendar));
        // The calendar view and its marked days are private, so they are read by reflection. A
        // non-null `markedDays` shows that the month's lessons have arrived.
        Object calendar = ReflectionHelpers.getField(online, "calendarView");
        waitUntil("month marks", () -> ReflectionHelpers.getField(calendar, "markedDays") != null);
        List<Integer> expected = new ArrayList<>();
        // Expected days are built from class 501's lessons in the current month and year, in
        // backend order. The comparison of string forms also requires the same order.
        for (Object l : BackendStub.state().getJSONArray("lessons")) {
            JSONObject j = (JSONObject) l;
            if ("501".equals(j.getString("class_id"))) {
                LocalDate d = Instant.ofEpochSecond(j.getLongValue("start_date")).atZone(ZoneId.systemDefault()).toLocalDate();
                if (d.getMonth() == LocalDate.now().getMonth() && d.getYear() == LocalDate.now().getYear()) {
                    expected.add(d.getDayOfMonth());
                }
            }
        }
        int[] marked = ReflectionHelpers.getField(calendar, "markedDays");
        assertEquals(expected.toString(), java.util.Arrays.toString(marked));
        // Pick tomorrow, so today's lesson is on the strip's first slot; check in to it there: permitted, rated, and the stand-in's score is added.
        Object week = ReflectionHelpers.getField(online, "weekClassList");
        ((XFNCalendarView.DateClickListener) ReflectionHelpers.getField(calendar, "itemClickListener"))
                .OnItemClick(java.sql.Date.valueOf(LocalDate.now().plusDays(1)));
        // The reference held before the click is compared by identity. A new list object means the
        // week was rebuilt for the picked day.
        waitUntil("tomorrow's week", () -> ReflectionHelpers.getField(online, "weekClassList") != week);
        // With tomorrow in slot 1, today is in slot 0, whose views carry the suffix 1.
        tap(course.findViewById(R.id.my_course_ll_day1));
        assertEquals("第3课 购物会话", lessonName.getText().toString());
        tap(course.findViewById(R.id.my_course_iv_baodao));
        waitUntil("rating form", () -> ShadowDialog.getLatestDialog() instanceof com.valvolor.ms.dialog.ReportDialog);
        Dialog rating = ShadowDialog.getLatestDialog();
        // Picks one answer in each of the three rating groups, then submits with `click_tv`.
        for (int id : new int[]{R.id.your_aciton_1, R.id.your_study_2, R.id.teacher_teach_1, R.id.click_tv}) {
            tap(rating.findViewById(id));
        }
        // The score goes from 2 to 4, and the report label shows +2.
        waitUntil("score", () -> "目前学分：4".contentEquals(score.getText()));
        assertEquals("+2", ((TextView) course.findViewById(R.id.my_course_online_report_score_tv)).getText().toString());
        // Exactly one check-in is stored for schedule 8003 and uid 1001, so the check-in was sent
        // once.
        assertEquals(1, BackendStub.state().getJSONArray("checkins").stream()
                .filter(c -> "8003".equals(((JSONObject) c).getString("schedule_id")) && "1001".equals(((JSONObject) c).getString("uid"))).count());
    }

    @Test
    public void j19LessonListAndVideo() {
        ValvoLorMainActivity main = studyCentre("xiaoming", "abc123");
        ActivityController<MyCourseActivity> course = openClass(main, "日语入门录播课");
        RecyclerView lessons = course.get().findViewById(R.id.m_recycler_view);
        tap(row(lessons, R.id.course_name_text, "あ行・か行"));
        // The player is built from the parcelled intent, so the lesson extras must survive a
        // Parcel round trip.
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, parcelled(course.get())).setup();
        VideoActivity video = player.get();
        acceptMobileData();
        ShadowVideoView view = shadowOf((android.widget.VideoView) video.findViewById(R.id.player_view));
        String base = BackendStub.url() + "video/lesson_";
        // The video path is the backend URL followed by `video/lesson_<lesson id>.mp4`.
        waitUntil("video url", () -> (base + "7101.mp4").equals(view.getVideoPath()));
        assertEquals("あ行・か行", ((TextView) video.findViewById(R.id.title_text)).getText().toString());
        // A duration of 60000 ms is set before the prepared listener is called, so the screen
        // shows it as 00:01:00.
        view.setDuration(60000);
        view.getOnPreparedListener().onPrepared(null);
        waitUntil("duration", () -> "00:01:00".contentEquals(((TextView) video.findViewById(R.id.total_time_text)).getText()));
        SeekBar bar = video.findViewById(R.id.time_seek);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // A seek is done through the listener's start, the change in progress and the stop, in
        // that order. The position then becomes the bar's 30000 ms.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        seek.onStopTrackingTouch(bar);
        assertEquals(30000, ((android.widget.VideoView) video.findViewById(R.id.player_view)).getCurrentPosition());
        // Next lesson from the player's list.
        ListView list = video.findViewById(R.id.course_list);
        // Item 1 of the player's list is the next lesson, 7102.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        acceptMobileData();
        waitUntil("next video", () -> (base + "7102.mp4").equals(view.getVideoPath()));
        assertEquals("さ行・た行", ((TextView) video.findViewById(R.id.title_text)).getText().toString());
        seek.onStartTrackingTouch(bar);
        bar.setProgress(20000);
        seek.onStopTrackingTouch(bar);
        // Ending the player's life cycle is what saves progress: the last lesson and the 20000 ms
        // position for class 502.
        player.pause().stop().destroy();
        // Back in the class, the progress of this class is offered.
        Course saved = MyDB.loadCourseProgress(app(), "502");
        assertEquals("7102", saved.getId());
        assertEquals(20000f, saved.getPlayPosition(), 0f);
        // Pausing and resuming the class screen makes it read the saved progress and show the last
        // lesson's title at the bottom.
        course.pause().resume();
        assertEquals("さ行・た行", ((TextView) course.get().findViewById(R.id.my_class_review_bottom_layout_tv)).getText().toString());
    }
}
