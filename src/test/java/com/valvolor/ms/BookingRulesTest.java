/*
 * Robolectric tests that check the booking, leave and message rules: which lessons can be booked,
 * what a failed page load does, how the leave form validates dates and how selected message ids
 * are sent. Most tests start a screen, wait for rows to appear and then check both the views and
 * the JSON state in BackendStub.state(), which the screens read and write. Helpers such as
 * `login`, `waitUntil`, `row` and `bookable` come in through static imports. Each test starts from
 * `freshStart()`, and the class-wide qualifier gives a very tall screen, so most list rows are
 * laid out as children.
 */
package com.valvolor.ms;

import static com.valvolor.ms.BookingJobsTest.*;
import static com.valvolor.ms.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvolor.ms.activity.AppointmentActivity;
import com.valvolor.ms.activity.MyMessageActivity;
import com.valvolor.ms.activity.senate.SenateAskTimeActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.util.ParseToIntMumber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the booking, leave and message jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BookingRulesTest {

    /**
     * Resets shared state before every test, so that bookings, cards or leaves changed by one test
     * do not carry into the next.
     */
    @Before
    public void setUp() {
        freshStart();
    }

    /** Opens the booking list of the kind (0 oral, 1 elective); returns it once the lesson shows. */
    private static ListView bookingList(int type, String lesson) {
        // Builds the screen with `setup()`, which takes it through create, start and resume so
        // that its first page request goes out. The `type` extra picks which kind of lesson list
        // it shows.
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent(app(), AppointmentActivity.class).putExtra("type", type)).setup().get();
        // The pull-to-refresh wrapper holds the real ListView, and rows are looked up among that
        // ListView's children.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.appointment_pull_to_refresh_view)).getRefreshableView();
        // The lesson's title row must already be attached, or `book` and the later assertions
        // would have nothing to find.
        waitUntil("bookable lessons", () -> row(list, R.id.spoken_lesson_title_tv, lesson) != null);
        return list;
    }

    private static void book(ListView list, String lesson) {
        // Taps the book button inside the row whose title matches. `row` must find that row, or
        // the call throws a NullPointerException.
        tap(row(list, R.id.spoken_lesson_title_tv, lesson).findViewById(R.id.spoken_lesson_appoint_btn));
    }

    /**
     * Returns the live JSON object of the named card in BackendStub state, not a copy. Changing
     * it, as in `bookedListWithoutCardHint`, therefore changes what the app reads. It scans every
     * user for the uid and returns null if none matches.
     */
    private static JSONObject card(String uid, String name) {
        for (Object u : BackendStub.state().getJSONArray("users")) {
            if (((JSONObject) u).getString("uid").equals(uid)) {
                return ((JSONObject) u).getJSONObject("cards").getJSONObject(name);
            }
        }
        return null;
    }

    /**
     * Each part runs under a different account. The two `freshStart()` calls between the parts
     * clear the earlier booking and the login before the next user signs in.
     */
    @Test
    public void creditAndSeatRules() {
        // A full lesson and one starting within two hours can't be booked from the list.
        login("xiaoming", "abc123");
        ListView list = bookingList(0, "商务会话");
        // A disabled button is checked through `isClickable()`, so this test fails if the screen
        // greys the button but still lets it be clicked.
        assertFalse(row(list, R.id.spoken_lesson_title_tv, "商务会话").findViewById(R.id.spoken_lesson_appoint_btn).isClickable());
        assertFalse(row(list, R.id.spoken_lesson_title_tv, "点餐").findViewById(R.id.spoken_lesson_appoint_btn).isClickable());
        // An unlimited card books without using credit; the seat is taken.
        ListView elective = bookingList(1, "茶道");
        book(elective, "茶道");
        // The booking is confirmed on the backend side: the uid appears in the `booked` array of
        // schedule 8201.
        waitUntil("booking", () -> bookable("8201").getJSONArray("booked").contains("1001"));
        // A surplus of 0 after a successful booking shows that the unlimited card is not charged.
        assertEquals(0, card("1001", "elective").getIntValue("surplus"));
        // No credit left: the stand-in refuses and the screen says why.
        freshStart();
        login("user_13800000002", "pass1234");
        ListView noCredit = bookingList(0, "看病");
        book(noCredit, "看病");
        // A refusal from the backend comes back as a MsgDialog, not a toast.
        waitUntil("refusal", () -> ShadowDialog.getLatestDialog() instanceof com.valvolor.ms.dialog.MsgDialog);
        assertEquals("预约次数已用完", msgDialog().messageView.getText().toString());
        // Nothing was written for schedule 8106, so the refused booking left no seat taken.
        assertTrue(bookable("8106").getJSONArray("booked").isEmpty());
        // A suspended user is stopped by the app itself.
        freshStart();
        login("lisi", "lisi888");
        ListView suspended = bookingList(0, "看病");
        book(suspended, "看病");
        // This toast appears with no backend call involved. The card's surplus of 2 is unchanged
        // below.
        assertEquals("休学状态中，无法取消预约", ShadowToast.getTextOfLatestToast());
        assertEquals(2, card("1003", "oral").getIntValue("surplus"));
    }

    /** Without a card flag the booked list has no hint row: lessons from the top, then the footer to book more. */
    @Test
    public void bookedListWithoutCardHint() {
        // Clears the card flag in backend state before the tab loads, so the list is built without
        // the hint row.
        card("1001", "oral").put("flag", "0");
        RecyclerView list = bookedTab();
        // With no hint row, child 0 is the first lesson itself.
        assertEquals("口语课：旅行会话：酒店", text(list.getChildAt(0), R.id.spoken_lesson_title_tv));
        // Scrolling to the last adapter position brings the footer row into the laid-out children,
        // where `findViewById` can reach it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil("footer", () -> list.findViewById(R.id.footer_btn) != null);
    }

    /** Rows scrolled off and reused keep no grey from a lesson that starts soon: later lessons stay bookable-looking. */
    @Test
    public void reusedRowsOfLaterLessons() {
        // Adds uid 1001 to four more schedules, which gives the booked tab enough rows to scroll
        // and reuse.
        for (String scheduleId : new String[] {"8101", "8103", "8106", "8107"}) {
            bookable(scheduleId).getJSONArray("booked").add("1001");
        }
        RecyclerView list = bookedTab();
        // Child 1 is used to measure the height of one lesson row.
        int row = list.getChildAt(1).getHeight();
        // Shrinks the list to half a row tall, so almost every scroll step recycles a row holder
        // for a different lesson.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row / 2, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), row / 2);
        // Forty steps of a quarter row each scroll about ten rows, which sends each holder through
        // several lessons.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, row / 4);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView button = list.getChildAt(i).findViewById(R.id.spoken_lesson_appoint_tv);
                // Rows whose title contains "酒店" are skipped. Every other lesson row must show the
                // `shape_feedback_up_btn` background, so a grey background left on a reused holder
                // fails the test.
                if (button != null && !text(list.getChildAt(i), R.id.spoken_lesson_title_tv).contains("酒店")) {
                    assertEquals(R.drawable.shape_feedback_up_btn, shadowOf(button.getBackground()).getCreatedFromResId());
                }
            }
        }
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        login("xiaoming", "abc123");
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent(app(), AppointmentActivity.class).putExtra("type", 0)).setup().get();
        PullToRefreshListView refresh = screen.findViewById(R.id.appointment_pull_to_refresh_view);
        ListView list = refresh.getRefreshableView();
        // The PullToRefresh ListView wraps its adapter in a HeaderViewListAdapter, so the lesson
        // count is read from the wrapped adapter. Page 1 holds 5 lessons.
        waitUntil("page 1", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 5);
        withFailingUrl("bookingCoursesUrl", () -> {
            // Reporting an idle scroll state is what prompts the screen to ask for the next page.
            // Inside `withFailingUrl`, that request fails and a MsgDialog is shown.
            refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitUntil("failure", () -> ShadowDialog.getLatestDialog() instanceof com.valvolor.ms.dialog.MsgDialog);
        });
        // The same idle event after the failure must request the same page again. The count then
        // goes from 5 to 6, which shows that the failed page was not skipped.
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("page 2", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 6);
    }

    /**
     * The shorter screen overrides the class's tall qualifier, so the booked list does not fit on
     * screen and scrolling to its end has more to load.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void bookedLessonsPageOnPastAFailedPage() {
        // Backend state is changed while holding the BackendStub class lock.
        synchronized (BackendStub.class) {
            // Clones schedule 8104 ten times as 8110 to 8119. Each clone is a full copy, so the
            // booked uids it holds come along with it.
            for (int i = 10; i < 20; i++) {
                JSONObject b = (JSONObject) bookable("8104").clone();
                b.put("schedule_id", "81" + i);
                BackendStub.state().getJSONArray("bookables").add(b);
            }
        }
        // Five of twelve booked lessons; the second page fails once, then pages two and three come in turn.
        RecyclerView list = bookedTab();
        // The item count of the first page, which the later page counts are measured from.
        int firstPage = list.getAdapter().getItemCount();
        withFailingUrl("bookingCoursesUrl", () -> {
            ClassRulesTest.scrollToEnd(list);
            // A failed page shows a network toast, not a MsgDialog as on the booking list screen.
            waitUntil("failed page", () -> "网络请求失败，请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        });
        ClassRulesTest.scrollToEnd(list);
        // The retried second page adds five rows, and the third page adds the remaining two:
        // firstPage + 5, then firstPage + 7.
        waitUntil("second page", () -> list.getAdapter().getItemCount() == firstPage + 5);
        ClassRulesTest.scrollToEnd(list);
        waitUntil("third page", () -> list.getAdapter().getItemCount() == firstPage + 7);
    }

    @Test
    public void leaveDateChecks() {
        // As asserted here, `findInvalidDate` returns 0 when both dates are valid, 1 when the
        // first is invalid (30 February) and 2 when the second is empty.
        assertEquals(0, ParseToIntMumber.findInvalidDate("2026-03-01", "2026-03-15"));
        assertEquals(1, ParseToIntMumber.findInvalidDate("2026-02-30", "2026-03-15"));
        assertEquals(2, ParseToIntMumber.findInvalidDate("2026-03-01", ""));
        // From 1 March to 15 March the result is 14. Swapped, the asserted result is -15, not -14.
        assertEquals(14, ParseToIntMumber.getDaySum("2026-03-01", "2026-03-15"));
        assertEquals(-15, ParseToIntMumber.getDaySum("2026-03-15", "2026-03-01"));
        assertEquals(2, ParseToIntMumber.getDaySum("2026-03-28", "2026-03-30"));
        // A date that cannot be parsed gives -1.
        assertEquals(-1, ParseToIntMumber.getDaySum("2026-3-x", "2026-03-30"));
        login("xiaoming", "abc123");
        SenateAskTimeActivity screen = start(SenateAskTimeActivity.class);
        // Submitting with no dates picked stops at the date check, before the reason is checked.
        tap(screen.findViewById(R.id.asktime_begintime_getup));
        assertEquals("请选择请假时间!", ShadowToast.getTextOfLatestToast());
        pickDate(screen, R.id.asktime_begintime_button, 0);
        // Day offsets 0 and 14 pass both the date checks and the reason check. The answer is the
        // confirm dialog at the next tap, which is left unanswered.
        pickDate(screen, R.id.asktime_overtime_button, 14);
        tap(screen.findViewById(R.id.asktime_begintime_getup));
        assertEquals("请输入请假理由!", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.asktime_reason_edittext)).setText("回老家");
        tap(screen.findViewById(R.id.asktime_begintime_getup));
        assertTrue(msgDialog().messageView.getText().toString().endsWith(",是否进行请假？"));
        // An end date 15 days after the start is refused with the same message as an end date
        // before the start, below.
        pickDate(screen, R.id.asktime_overtime_button, 15);
        tap(screen.findViewById(R.id.asktime_begintime_getup));
        assertEquals("结束时间须大于开始时间,且最多请15天!", ShadowToast.getTextOfLatestToast());
        pickDate(screen, R.id.asktime_begintime_button, 16);
        tap(screen.findViewById(R.id.asktime_begintime_getup));
        assertEquals("结束时间须大于开始时间,且最多请15天!", ShadowToast.getTextOfLatestToast());
        int leaves = BackendStub.state().getJSONArray("leaves").size();
        // Start dates 3 days and 1 day in the past are refused.
        for (int daysBack : new int[] {-3, -1}) {
            pickDate(screen, R.id.asktime_begintime_button, daysBack);
            tap(screen.findViewById(R.id.asktime_begintime_getup));
            assertEquals("开始时间须大于当前时间!", ShadowToast.getTextOfLatestToast());
        }
        // The count of leaves in backend state is unchanged, so none of the refused tries sent a
        // leave.
        assertEquals(leaves, BackendStub.state().getJSONArray("leaves").size());
    }

    @Test
    public void messageIdsSentToDealMessage() {
        login("xiaoming", "abc123");
        MyMessageActivity screen = start(MyMessageActivity.class);
        ExpandableListView list = screen.findViewById(R.id.message_layout_zaodao_list);
        waitUntil("messages", () -> list.getChildCount() == 3);
        // Before selection mode is entered, there are no selected ids at all: the result is null,
        // not an empty map.
        assertNull(screen.getSelectedIds());
        tap(screen.findViewById(R.id.actionbar_second_right));
        // The clicks use positions 0 and 2 as both position and id, choosing the first and third
        // messages.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Keys are row positions, values the bare numeric ids.
        assertEquals("{\"0\":301,\"2\":303}", screen.getSelectedIds());
        tap(screen.findViewById(R.id.activity_my_message_choose_del_btn));
        tap(msgDialog().rightButton);
        // After the confirm dialog's right button, only the unselected message is left in the list
        // and in backend state.
        waitUntil("delete", () -> list.getChildCount() == 1);
        assertNotNull(message("302"));
        assertNull(message("301"));
        assertNull(message("303"));
    }
}
