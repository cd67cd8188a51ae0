/*
 * Robolectric tests for the quiz rules. They cover how DoAskResultActivity maps a right count to a
 * message band and uses its flag to choose a dialog, and how the answer card moves between pages,
 * saves a draft and restarts. They also cover grading and reviewing an all-right paper, the test
 * list coming back after a failed load, and the wrong-answer book when logged out and when empty,
 * plus CommonPlayer switching addresses and RoundProgressBar drawing with max 0. Every test starts
 * from freshStart and drives screens through helpers imported statically from QuizJobsTest and
 * TestSupport. The static result helper builds a result screen straight from an intent and clears
 * ShadowDialog first, so any dialog seen afterwards belongs to that screen.
 */
package com.valvolor.ms;

import static com.valvolor.ms.QuizJobsTest.*;
import static com.valvolor.ms.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.internal.RoundProgressBar;
import com.valvolor.ms.activity.DoAskResultActivity;
import com.valvolor.ms.activity.DoAskReviewActivity;
import com.valvolor.ms.activity.DoAsksActivity;
import com.valvolor.ms.activity.ErrorAnswersListActivity;
import com.valvolor.ms.activity.LoginActivity;
import com.valvolor.ms.activity.MyCourseActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.LoadingDialog;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.dialog.ResultDialog;
import com.valvolor.ms.util.CommonPlayer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {

    @Before
    public void setUp() {
        freshStart();
        ShadowView.setUseRealViewAnimations(true);        // see QuizJobsTest
    }

    @After
    public void tearDown() {
        // Real view animations are a static Robolectric setting, so it is switched back off after
        // each test for the classes that run later.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void resultBandsAndDialog() {
        // Pairs of right count and expected message, taken on both edges of each band. For
        // example, 80 gets the 80 message and 79 the 60 message, so the bands split at 80, 60 and
        // 30.
        int[][] bands = {{100, R.string.do_ask_result_scroe_100}, {80, R.string.do_ask_result_scroe_80},
                {79, R.string.do_ask_result_scroe_60}, {60, R.string.do_ask_result_scroe_60}, {59, R.string.do_ask_result_scroe_30},
                {30, R.string.do_ask_result_scroe_30}, {29, R.string.do_ask_result_scroe_0}, {0, R.string.do_ask_result_scroe_0}};
        for (int[] band : bands) {
            // Flag 2 is used for every band, and the null check shows that flag 2 opens no dialog;
            // result() has just reset ShadowDialog, so a leftover dialog from an earlier loop
            // can't hide one.
            DoAskResultActivity result = result(band[0], 2);
            assertEquals(String.valueOf(band[0]), text(result, R.id.do_ask_result_tv));
            assertEquals(result.getString(band[1]), text(result, R.id.do_ask_result_msg_tv));
            assertNull(ShadowDialog.getLatestDialog());
        }
        // With flag 1 and 80 right, the dialog fills the above80 format with the right count and
        // the score 8 that result() always passes.
        DoAskResultActivity high = result(80, 1);
        assertEquals(String.format(high.getString(R.string.do_ask_result_above80), 80, 8),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.doAskDialogTv)).getText().toString());
        // With flag 0 and 79 right, the dialog holds the plain below80 text; high is only used
        // here to read that string.
        result(79, 0);
        assertEquals(high.getString(R.string.do_ask_result_below80),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.doAskDialogTv)).getText().toString());
    }

    @Test
    public void answerCardPagesResultParamsAndRestart() {
        MyCourseActivity course = openClass("xiaoming", "abc123");
        DoAsksActivity quiz = openQuiz(course);
        String[] questions = {"「学校」的读音是？", "「私」は何時に起きますか。", "「私」は何時に学校へ行きますか。", "男の人は何を買いましたか。"};
        // Walks the answer card from the last question back to the first, so each jump goes to a
        // page other than the one showing; the header shows i+1, for example "4" for i = 3.
        for (int i = questions.length - 1; i >= 0; i--) {
            card(quiz, i);
            assertEquals(String.valueOf(i + 1), text(quiz, R.id.doAskTvAskIndex));
            assertEquals(questions[i], text(page(quiz), R.id.doAskItemTvName));
            assertEquals(i == 3, quiz.findViewById(R.id.doAskRlPlayer).isShown());   // only question 4's topic has audio
        }
        // Question 3's topic is the reading passage, and answering it moves the quiz on to
        // question 4.
        card(quiz, 2);
        assertTrue(text(quiz, R.id.doAskTvTopic).startsWith("阅读短文"));
        answer(quiz, 2);                                   // only 103 answered: the draft holds just it
        waitUntil("question 4", () -> "4".equals(text(quiz, R.id.doAskTvAskIndex)));
        // Key code 4 is KEYCODE_BACK. Pressing back with an answer given asks first, and the left
        // button saves the draft and closes the screen.
        quiz.onKeyDown(4, null);
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).leftButton);
        waitUntil("draft saved", quiz::isFinishing);
        assertEquals("{\"103\":\"1011\"}", answers("1001").getJSONObject("answers").toJSONString());

        // Reopening the same paper finds the draft and asks again; the right button throws it
        // away, so the saved answers empty and the quiz starts at question 1.
        DoAsksActivity again = openQuiz(course);
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).rightButton);   // restart
        waitUntil("answers cleared", () -> answers("1001").getJSONObject("answers").isEmpty());
        assertEquals("1", text(again, R.id.doAskTvAskIndex));
    }

    @Test
    public void gradingAllRightSaysNoWrongAnswers() {
        MyCourseActivity course = openClass("user_13800000002", "pass1234");
        // This user has already done lesson 2, so its test row starts a redo. That start comes
        // only after a request, hence the wait for a started activity.
        tap(row(course, "第2课 数字与时间").findViewById(R.id.do_test_layout));   // done: redo
        waitUntil("redo", () -> shadowOf(course).peekNextStartedActivity() != null);
        DoAsksActivity quiz = next(course, DoAsksActivity.class);
        waitUntil("paper", () -> page(quiz) != null);
        // The option index that is right for each of the four questions, in order.
        int[] right = {0, 0, 2, 1};
        for (int i = 0; i < right.length; i++) {
            answer(quiz, right[i]);
            // After answering question i+1 the page moves to i+2, except after the last, where it
            // stays on 4: for i = 3, min(5, 4) = 4.
            String nextPage = String.valueOf(Math.min(i + 2, right.length));
            waitUntil("page " + nextPage, () -> nextPage.equals(text(quiz, R.id.doAskTvAskIndex)));
        }
        // Submitting grades the paper, closes the quiz and starts the result screen with
        // rightCount, score and flag extras.
        tap(quiz.findViewById(R.id.doAskBtnUp));
        waitUntil("graded", quiz::isFinishing);
        DoAskResultActivity result = next(quiz, DoAskResultActivity.class);
        assertEquals("100", text(result, R.id.do_ask_result_tv));
        assertEquals(2, result.getIntent().getIntExtra("flag", 0));       // the credit came with the first grading: no dialog
        assertEquals(8, result.getIntent().getIntExtra("score", 0));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ResultDialog);
        // With no wrong answers, the wrong-answer button only shows this toast and opens no list.
        tap(result.findViewById(R.id.do_ask_result_btn1));
        assertEquals("恭喜你，都答对了，没有错题", ShadowToast.getTextOfLatestToast());
        // The grid's item click goes through the same 300 ms click filter, so the clock is cleared
        // after the button tap.
        allowClick();
        AdapterView<?> grid = result.findViewById(R.id.doAskResultGridView);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);   // one question: the fourth
        DoAskReviewActivity single = next(result, DoAskReviewActivity.class);
        waitUntil("single review", () -> reviewPage(single, "4") != null);
        // Opening one grid cell reviews just that question, so the count reads 1.
        assertEquals("1", text(single, R.id.doAskReviewTvAskCount));
        // Child 1 of the answer row carries the right mark for question 4.
        assertEquals(R.drawable.right_xxh, icon(((ViewGroup) reviewPage(single, "4").findViewById(R.id.doAskItemLlAnswer)).getChildAt(1)));
    }

    @Test
    public void testListShowsAfterAFailedLoadAndSpinsOnlyForARequest() {
        ValvoLorMainActivity main = next(loggedIn("xiaoming", "abc123"), ValvoLorMainActivity.class);
        // Waits for the class list to arrive from BackendStub before tapping the class by its
        // name.
        waitUntil("my classes", () -> rowOf(main.findViewById(R.id.main_recycler), R.id.class_name_tv, "日语N3直播班") != null);
        tap(rowOf(main.findViewById(R.id.main_recycler), R.id.class_name_tv, "日语N3直播班").findViewById(R.id.touch_view));
        MyCourseActivity course = next(main, MyCourseActivity.class);
        // The first load fails; the next visit to the tab shows the tests.
        withFailingUrl("classViewUrl", () -> {
            tap(course.findViewById(R.id.mycourse_layout_test));
            waitUntil("no network", () -> course.findViewById(R.id.ll_no_net_content).isShown());
        });
        // Leaving the test tab and coming back starts a new load, which now reaches the real
        // address and fills the list.
        tap(course.findViewById(R.id.mycourse_layout_over));
        tap(course.findViewById(R.id.mycourse_layout_test));
        waitUntil("test list", () -> row(course, "第2课 数字与时间") != null);
        assertFalse(course.findViewById(R.id.ll_no_net_content).isShown());
        // Opened from a reminder of a class since removed: no class to ask for, and no spinner left behind.
        MyDB.classInfo = null;
        MyCourseActivity other = Robolectric.buildActivity(MyCourseActivity.class,
                new Intent(app(), MyCourseActivity.class).putExtra("classId", "599")).setup().get();
        // Setup shows a dialog while it asks about class 599; the test waits until that dialog has
        // closed after the refusal.
        waitUntil("class refused", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(other.findViewById(R.id.mycourse_layout_test));
        // Tapping the test tab with no class must not open a LoadingDialog that nothing would
        // close.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongAnswerBookLoggedOutAndEmpty() {
        // Started with no user after freshStart, so the book shows the login prompt and its second
        // line.
        ErrorAnswersListActivity loggedOut = start(ErrorAnswersListActivity.class);
        assertEquals("要登录才能查看到错题呢~", text(loggedOut, R.id.tvRemain));
        assertTrue(loggedOut.findViewById(R.id.tvRemain2).isShown());
        // Tapping the prompt opens LoginActivity, checked by the class name of the next started
        // intent.
        tap(loggedOut.findViewById(R.id.llRemain));
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        // Logs in on a separate screen; that screen's own next start is taken off its queue and
        // not used.
        shadowOf(loggedIn("xiaoming", "abc123")).getNextStartedActivity();
        // Back from logging in, the same screen loads the book.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(loggedOut);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(loggedOut);
        // The empty-book text shows in the same tvRemain, with llRemain still visible and the
        // second line hidden.
        waitUntil("empty book", () -> text(loggedOut, R.id.tvRemain).equals("您没有做错的题哦"));
        assertTrue(loggedOut.findViewById(R.id.llRemain).isShown());
        assertFalse(loggedOut.findViewById(R.id.tvRemain2).isShown());
    }

    /** A player handed a second address plays that one. */
    @Test
    public void playerTakesASecondAddress() {
        String first = BackendStub.url() + "media/q104.mp3", second = BackendStub.url() + "media/q204.mp3";
        // ShadowMediaPlayer needs media info for each data source or preparing it fails; each file
        // gets 60000 ms of length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CommonPlayer player = new CommonPlayer(new SeekBar(app()));
        // As a device's player does: a call out of turn throws.
        shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player.playUrl(first);
        waitUntil("first playing", player::isPlaying);
        // With EMULATE set, handing a new source to a player that is playing throws, so this step
        // passes only if playUrl brings the player back to a state that accepts a new source.
        player.playUrl(second);
        waitUntil("second playing", player::isPlaying);
        assertEquals(DataSource.toDataSource(second), shadowOf(player.mediaPlayer).getDataSource());
        player.stop();
    }

    /** A report ring with nothing to count (max 0) draws empty. */
    @Test
    public void ringWithZeroMaxDraws() {
        RoundProgressBar ring = new RoundProgressBar(app());
        ring.setMax(0);
        // The layout gives the ring a 100 by 100 size so that draw has real bounds; the test
        // passes as long as draw returns without throwing.
        ring.layout(0, 0, 100, 100);
        ring.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Builds a result screen straight from an intent. answerCards is emptied so no cards from
     * another test show in its grid, score is always 8, and flag chooses which dialog, if any,
     * opens.
     */
    static DoAskResultActivity result(int rightCount, int flag) {
        ShadowDialog.reset();
        MyDB.answerCards = new ArrayList<>();
        Intent intent = new Intent(app(), DoAskResultActivity.class).putExtra("rightCount", rightCount).putExtra("score", 8)
                .putExtra("flag", flag);
        return Robolectric.buildActivity(DoAskResultActivity.class, intent).setup().get();
    }
}
