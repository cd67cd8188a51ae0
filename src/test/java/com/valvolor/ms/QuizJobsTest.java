/*
 * Robolectric tests for the quiz flow, run end to end against the backend stub. They cover taking
 * a quiz with a saved draft and a resume, grading, the review screens with audio, the wrong-answer
 * book, and the study report with paged credit records. Tests log in and open screens through the
 * UI: openClass → loggedIn → openQuiz, with next() picking up each started activity. Views are
 * found by their shown text, and the stub's JSON state is read or changed under the BackendStub
 * class lock. Asynchronous replies are awaited with waitUntil, never assumed.
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvolor.ms.activity.DoAskResultActivity;
import com.valvolor.ms.activity.DoAskReviewActivity;
import com.valvolor.ms.activity.DoAskReviewByErrorAnswerActivity;
import com.valvolor.ms.activity.ErrorAnswersActivity;
import com.valvolor.ms.activity.ErrorAnswersListActivity;
import com.valvolor.ms.activity.StudyReportActivity;
import com.valvolor.ms.activity.StudyScoreActivity;
import com.valvolor.ms.activity.DoAsksActivity;
import com.valvolor.ms.activity.LoginActivity;
import com.valvolor.ms.activity.MyCourseActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.util.CommonPlayer;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {

    @Before
    public void setUp() {
        // Real view animations are turned on for the answer card, so that the runner's direct
        // dispatch of cancel() cannot leave the card mid-animation.
        freshStart();
        // The answer card's animations stay still: Robolectric's runner dispatches the cancel() in their
        // onAnimationEnd directly, where a device's view posts it through its handler.
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        // The animation flag is static in ShadowView, so it is reset here to keep it from reaching
        // other tests.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void takeQuizSaveDraftResumeSubmitAndRedo() {
        MyCourseActivity course = openClass("xiaoming", "abc123");
        DoAsksActivity quiz = openQuiz(course);
        // The paper has four questions.
        assertEquals("4", text(quiz, R.id.doAskTvAskCount));
        answer(quiz, 0);                                  // 101 -> 1001, slides on to question 2
        waitUntil("question 2", () -> "2".equals(text(quiz, R.id.doAskTvAskIndex)));
        // Key code 4 is the back key.
        quiz.onKeyDown(4, null);                          // leaving asks to save the draft
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).leftButton);
        waitUntil("draft saved", quiz::isFinishing);
        // The draft reached the stub: question 101 holds answer 1001.
        assertEquals("1001", answers("1001").getJSONObject("answers").getString("101"));

        DoAsksActivity again = openQuiz(course);
        // The left button of the resume dialog continues the draft instead of starting over.
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).leftButton);    // continue
        waitUntil("resumed at question 2", () -> "2".equals(text(again, R.id.doAskTvAskIndex)));
        tap(again.findViewById(R.id.actionbar_second_right_button));      // answer card
        card(again, 3);                                   // jumps to question 4
        assertEquals("4", text(again, R.id.doAskTvAskIndex));
        answer(again, 1);                                 // 104 -> 1014, last page: card, with a warning
        assertEquals(again.getString(R.string.do_ask_not_finish), dialogText());
        card(again, 1);
        answer(again, 1);                                 // 102 -> 1006 (wrong), slides on to 3
        waitUntil("question 3", () -> "3".equals(text(again, R.id.doAskTvAskIndex)));
        answer(again, 2);                                 // 103 -> 1011, all answered: card again
        // The credit count is taken before submitting, to show later that grading added none.
        int credits = BackendStub.state().getJSONArray("credits").size();
        tap(again.findViewById(R.id.doAskBtnUp));
        waitUntil("graded", again::isFinishing);
        DoAskResultActivity result = next(again, DoAskResultActivity.class);
        ViewGroup headline = (ViewGroup) result.findViewById(R.id.do_ask_result_tv).getParent();
        assertEquals("正确率", ((TextView) headline.getChildAt(0)).getText().toString());
        // Three of the four answers are right (102 was answered wrong), so 75%.
        assertEquals("75", text(result, R.id.do_ask_result_tv));
        assertEquals("%", ((TextView) headline.getChildAt(2)).getText().toString());
        assertEquals(result.getString(R.string.do_ask_result_below80), dialogText());   // below 80%: no credit
        assertEquals(credits, BackendStub.state().getJSONArray("credits").size());
        // The stub marked the answer sheet graded.
        assertTrue(answers("1001").getBooleanValue("graded"));
        tap(result.findViewById(R.id.do_ask_result_btn1));          // the wrong ones: 102 only
        DoAskReviewActivity wrong = next(result, DoAskReviewActivity.class);
        waitUntil("wrong review", () -> reviewPage(wrong, "2") != null);
        // Only the one wrong question is reviewed. Its page shows number 2, and the user's option
        // (the second) is marked wrong.
        assertEquals("1", text(wrong, R.id.doAskReviewTvAskCount));
        assertEquals(R.drawable.doask_review_wrong_xxh, icon(((ViewGroup) reviewPage(wrong, "2").findViewById(R.id.doAskItemLlAnswer)).getChildAt(1)));

        // Pausing and resuming the course makes it reload its test list. After grading, the lesson
        // row shows its review entry.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(course);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(course);
        waitUntil("test list reloaded", () -> row(course, "第2课 数字与时间").findViewById(R.id.review_layout).isShown());
        tap(row(course, "第2课 数字与时间").findViewById(R.id.do_test_layout));
        waitUntil("redo", () -> shadowOf(course).peekNextStartedActivity() != null);
        DoAsksActivity redo = next(course, DoAsksActivity.class);
        // Redoing the lesson cleared the stored answers, and the new quiz starts again at question
        // 1.
        assertTrue(answers("1001").getJSONObject("answers").isEmpty());
        waitUntil("paper", () -> "4".equals(text(redo, R.id.doAskTvAskCount)));
        assertEquals("1", text(redo, R.id.doAskTvAskIndex));
    }

    @Test
    public void reviewShowsAnswersAnalysisAndPlaysAudio() {
        // The shadow media player can only prepare sources it has been told about. Each clip is
        // given a length of 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BackendStub.url() + "media/q104.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        DataSource second = DataSource.toDataSource(BackendStub.url() + "media/q102.mp3");
        ShadowMediaPlayer.addMediaInfo(second, new ShadowMediaPlayer.MediaInfo(1000, 0));
        synchronized (BackendStub.class) {
            // Topic 1 of the first paper gets its own audio, so two topics play different files.
            BackendStub.state().getJSONArray("papers").getJSONObject(0).getJSONArray("topics").getJSONObject(1).put("mediafile", "media/q102.mp3");
        }
        MyCourseActivity course = openClass("user_13800000002", "pass1234");
        tap(row(course, "第2课 数字与时间").findViewById(R.id.review_layout));
        DoAskReviewActivity review = next(course, DoAskReviewActivity.class);
        waitUntil("paper", () -> "4".equals(text(review, R.id.doAskReviewTvAskCount)));
        ((ViewPager) review.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        View page = reviewPage(review, "2");
        ViewGroup options = page.findViewById(R.id.doAskItemLlAnswer);
        // In review, the right option and the user's wrong choice carry different icons.
        assertEquals(R.drawable.right_xxh, icon(options.getChildAt(0)));          // 1005, the right one
        assertEquals(R.drawable.doask_review_wrong_xxh, icon(options.getChildAt(1))); // 1006, the user's
        assertTrue(((TextView) page.findViewById(R.id.doAskItemTvAnswerDescription)).getText().toString().contains("毎朝七時"));

        ((ViewPager) review.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        // Question 4 has audio, so its player bar is shown.
        assertTrue(review.findViewById(R.id.doAskReviewRlPlayer).isShown());
        tap(review.findViewById(R.id.doAskReviewIbPlay));
        waitUntil("audio playing", () -> {
            CommonPlayer player = ReflectionHelpers.getField(review, "player");
            return player != null && player.isPlaying();
        });
        // Paused here, the play button of another topic's question plays that topic's audio.
        tap(review.findViewById(R.id.doAskReviewIbPlay));
        ((ViewPager) review.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        tap(review.findViewById(R.id.doAskReviewIbPlay));
        waitUntil("second topic's audio", () -> {
            CommonPlayer player = ReflectionHelpers.getField(review, "player");
            // Compares the data source of the player's media player with the second clip, so the
            // check proves the new topic's file is playing and not the old one resumed.
            return player != null && player.isPlaying() && second.equals(shadowOf(player.mediaPlayer).getDataSource());
        });
        // The clip lasts a second: at its end the player is dropped and the button offers play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("audio ended", () -> ReflectionHelpers.getField(review, "player") == null);
        assertEquals(R.drawable.media_to_play_xxh,
                shadowOf(((ImageView) review.findViewById(R.id.doAskReviewIbPlay)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wrongAnswerBookListsClassesLessonsAndRemovesOne() {
        // Takes the started main activity off the queue, so next() later finds the book's own
        // child screens.
        shadowOf(loggedIn("user_13800000002", "pass1234")).getNextStartedActivity();     // the main tabs are not used here
        ErrorAnswersListActivity book = start(ErrorAnswersListActivity.class);
        // The user has one class with wrong answers.
        waitUntil("classes", () -> ((ListView) book.findViewById(R.id.errorAnswerListView)).getChildCount() == 1);
        assertEquals("日语N3直播班 基础阶段", text(book.findViewById(R.id.errorAnswerListView), R.id.errorAnswerItemTvName));
        ListView classes = book.findViewById(R.id.errorAnswerListView);
        allowClick();
        // A synthetic item click on row 0. allowClick() comes before it, as before every item
        // click in these tests.
        classes.performItemClick(classes.getChildAt(0), 0, 0);
        ErrorAnswersActivity lessons = next(book, ErrorAnswersActivity.class);
        ListView list = lessons.findViewById(R.id.errorAnswerListView);
        waitUntil("lessons", () -> list.getChildCount() == 1);
        // The lesson's row counts two wrong answers.
        assertEquals("2", text(list, R.id.errorAnswerItemTvWCount));
        allowClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        DoAskReviewByErrorAnswerActivity wrong = next(lessons, DoAskReviewByErrorAnswerActivity.class);
        waitUntil("wrong questions", () -> ((ViewPager) wrong.findViewById(R.id.viewpager)).getAdapter().getCount() == 2);
        // The first wrong question is the paper's second.
        assertEquals("2", text(wrong, R.id.doAskReviewTvAskIndex));          // question 102 is the paper's second
        tap(find(wrong.findViewById(R.id.viewpager), v -> v.getId() == R.id.doAskItemTvRemove && v.isShown()));
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).rightButton);
        // Confirming with the right button removes the question. The pager then holds only
        // question 4.
        waitUntil("removed", () -> ((ViewPager) wrong.findViewById(R.id.viewpager)).getAdapter().getCount() == 1);
        assertEquals("4", text(wrong, R.id.doAskReviewTvAskIndex));

        // Pausing and resuming the lesson list reloads it, so its count drops to 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lessons);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(lessons);
        waitUntil("count down", () -> "1".equals(text(list, R.id.errorAnswerItemTvWCount)));
    }

    @Test
    public void studyReportAndPagedCreditRecords() {
        MyCourseActivity course = openClass("user_13800000002", "pass1234");
        tap(course.findViewById(R.id.actionbar_second_right_button));
        StudyReportActivity report = next(course, StudyReportActivity.class);
        // The score text ends in "：0" until the report data arrives.
        waitUntil("report", () -> !text(report, R.id.study_report_scroe_tv).endsWith("：0"));
        assertEquals("本班学分：8", text(report, R.id.study_report_scroe_tv));
        assertEquals("100", text(report, R.id.study_report_test_report_count_perscent_tv));
        assertEquals(report.getString(R.string.adapter_study_report_report_time2, "1"), text(report, R.id.study_report_test_report_time_tv));
        assertEquals(report.getString(R.string.adapter_study_report_report_time, "2"), text(report, R.id.study_report_report_time_tv));
        assertEquals("0", text(report, R.id.study_report_unittest_report_count_perscent_tv));

        tap(report.findViewById(R.id.study_report_scroe_layout));
        StudyScoreActivity scores = next(report, StudyScoreActivity.class);
        PullToRefreshListView records = scores.findViewById(R.id.pull_to_refresh_listview);
        // The user starts with three credit records.
        waitUntil("records", () -> count(records) == 3);
        synchronized (BackendStub.class) {
            BackendStub.state().getJSONArray("credits").add(JSONObject.parseObject(
                    "{uid:'1002',class_id:'501',category:3,title:'完成录播课程',score:1,time:" + System.currentTimeMillis() / 1000 + ",lesson_id:'7001'}"));
        }
        // A pull to refresh reloads the list and picks up the added record: 3 + 1 = 4.
        pull(records);
        waitUntil("refreshed", () -> count(records) == 4);

        // Eleven records: after a failed try, the list's end asks for page 2 again.
        synchronized (BackendStub.class) {
            for (int i = 0; i < 7; i++) {
                BackendStub.state().getJSONArray("credits").add(JSONObject.parseObject(
                        "{uid:'1002',class_id:'501',category:3,title:'完成录播课程',score:1,time:" + System.currentTimeMillis() / 1000 + ",lesson_id:'7001'}"));
            }
        }
        pull(records);
        // With 4 + 7 = 11 records, a refresh shows only the first 10. The 11th needs page 2.
        waitUntil("page 1", () -> count(records) == 10);
        // While the record URL fails, reaching the end gives the failure toast and no records. The
        // next scroll to the end must then ask for page 2 again and bring the list to 11.
        withFailingUrl("recordListUrl", () -> {
            scrollToEnd(records);
            waitUntil("failure", () -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        });
        scrollToEnd(records);
        waitUntil("page 2", () -> count(records) == 11);
    }

    // ---- helpers ----

    static MyCourseActivity openClass(String user, String password) {
        // loggedIn waits until the main tabs start, and next() takes them. Then the test waits for
        // the class list, opens the class, and switches to its test tab.
        ValvoLorMainActivity main = next(loggedIn(user, password), ValvoLorMainActivity.class);
        waitUntil("my classes", () -> rowOf(main.findViewById(R.id.main_recycler), R.id.class_name_tv, "日语N3直播班") != null);
        tap(rowOf(main.findViewById(R.id.main_recycler), R.id.class_name_tv, "日语N3直播班").findViewById(R.id.touch_view));
        MyCourseActivity course = next(main, MyCourseActivity.class);
        tap(course.findViewById(R.id.mycourse_layout_test));
        waitUntil("test list", () -> row(course, "第2课 数字与时间") != null);
        return course;
    }

    /** Logs in through the login screen and waits until it has started the main tabs. */
    static LoginActivity loggedIn(String user, String password) {
        // The login screen itself is returned, not the main screen, so callers take the started
        // activity with next() or drop it.
        LoginActivity login = login(user, password);
        waitUntil("main tabs", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /**
     * Taps the lesson's quiz entry and waits until the current question's page has its options, so
     * answer() can be called right away.
     */
    static DoAsksActivity openQuiz(MyCourseActivity course) {
        tap(row(course, "第2课 数字与时间").findViewById(R.id.do_test_layout));
        DoAsksActivity quiz = next(course, DoAsksActivity.class);
        waitUntil("paper", () -> page(quiz) != null);
        return quiz;
    }

    /** The test tab's row of this lesson. */
    static View row(Activity a, String lesson) {
        // Returns null while the lesson's row is not laid out yet, which lets callers poll it with
        // waitUntil.
        return rowOf(a.findViewById(R.id.test_list_view), R.id.lesson_name_tv, lesson);
    }

    /** The child of a list whose text view textId shows this text. */
    static View rowOf(ViewGroup list, int textId, String text) {
        // Only the laid-out children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The page of the pager showing the current question number. */
    static View page(Activity a) {
        // A pager also holds its neighbouring pages. A page counts only when its number matches
        // the header's index and its option list has been filled.
        String index = text(a, R.id.doAskTvAskIndex);
        ViewPager pager = a.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            TextView n = p.findViewById(R.id.doAskItemTvQuestionIndex);
            if (index.equals(n.getText().toString()) && ((ViewGroup) p.findViewById(R.id.doAskItemLlAnswer)).getChildCount() > 0) {
                return p;
            }
        }
        return null;
    }

    static void answer(Activity a, int option) {
        // Taps the option at this index on the current page.
        tap(((ViewGroup) page(a).findViewById(R.id.doAskItemLlAnswer)).getChildAt(option));
    }

    static void card(Activity a, int position) {
        AdapterView<?> grid = a.findViewById(R.id.doAskGridView);
        allowClick();
        // The clicked view is a fresh one from the grid's adapter, not a laid-out child, so the
        // click does not depend on the grid's layout. Position and id are both the index.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The jump is finished once the chosen question's page has its options.
        waitUntil("page shown", () -> page(a) != null);
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the text of the latest dialog. That dialog must contain doAskDialogTv.
        return ((TextView) d.findViewById(R.id.doAskDialogTv)).getText().toString();
    }

    static JSONObject answers(String uid) {
        synchronized (BackendStub.class) {
            // Returns the stub's answer record for this user, or null if there is none. The read
            // is done under the same lock that guards changes to the stub.
            for (Object a : BackendStub.state().getJSONArray("answers")) {
                if (uid.equals(((JSONObject) a).getString("uid"))) {
                    return (JSONObject) a;
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Drags the list down from its top and lets go, as a pull to refresh. */
    static void pull(View list) {
        // Every event shares one timestamp.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves from y 10 to 1200 in steps of 40 before the release, which is far enough to pass
        // the refresh threshold.
        for (int y = 10; y <= 1200; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    static void scrollToEnd(PullToRefreshListView list) {
        // Selects past the last data row. Idling the looper lets the list lay out there before the
        // idle scroll state is reported to its listener.
        list.getRefreshableView().setSelection(count(list));
        ShadowLooper.idleMainLooper();
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static int count(PullToRefreshListView list) {
        // The list's own adapter is wrapped with header and footer views, so the wrapped adapter
        // gives the count of data rows alone.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    static int icon(View option) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) option.findViewById(R.id.answerItemIvType)).getDrawable();
        // Returns 0 when the option shows no icon. Otherwise it returns the resource the drawable
        // was created from.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** The review page showing this question number. */
    static View reviewPage(Activity a, String number) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (number.equals(text(pager.getChildAt(i), R.id.doAskItemTvQuestionIndex))) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
