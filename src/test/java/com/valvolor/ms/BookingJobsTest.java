/*
 * Runs the booking screens end to end as user xiaoming. Each test logs in, starts an activity,
 * taps views, and waits for the asynchronous answers. It then checks both what the screen shows
 * and the records in BackendStub.state(). The static helpers find rows by title text, read
 * TextViews, look up bookables, users and messages in that state, and pick dates in the leave
 * dialog. bookedTab is the shared entry that reaches the loaded list of booked spoken lessons. The
 * exact counts asserted, such as three oral lessons left, assume the state each test begins with
 * after freshStart.
 */
package com.valvolor.ms;

import static com.valvolor.ms.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvolor.ms.activity.AppointmentActivity;
import com.valvolor.ms.activity.AppointmentRecordActivity;
import com.valvolor.ms.activity.MyMessageActivity;
import com.valvolor.ms.activity.ValvoLorMainActivity;
import com.valvolor.ms.activity.mymore.ConversationListActivity;
import com.valvolor.ms.activity.senate.SenateAskTimeActivity;
import com.valvolor.ms.activity.senate.SenateAskTimeRecordActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.dialog.MsgDialog;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booked lessons, booking, booking records, leave, messages and feedback, each as its user runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BookingJobsTest {

    @Before
    public void setUp() {
        freshStart();
    }

    /** Logs xiaoming in and opens the study centre's spoken lessons tab; returns its list once loaded. */
    static RecyclerView bookedTab() {
        // The tab layout is waited on because it is not visible at first; tab 1 is then selected,
        // and its list is read from the fragment view that the pager adapter's getItem(1) returns.
        // Child 0 is the remaining-count header, so more than two children means lesson rows have
        // been drawn beneath it.
        login("xiaoming", "abc123");
        ValvoLorMainActivity main = start(ValvoLorMainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tablayout);
        waitUntil("the course tabs", () -> tabs.getVisibility() == View.VISIBLE);
        tabs.getTabAt(1).select();
        ViewPager pager = main.findViewById(R.id.viewpager);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.id_main_list);
        waitUntil("booked lessons", () -> list.getChildCount() > 2);
        return list;
    }

    /** The shown row (list or recycler child) whose view titleId contains the text. */
    static View row(ViewGroup list, int titleId, String text) {
        // Only children currently attached are searched, so a row scrolled out of a RecyclerView
        // gives null just as a removed one does. The first title containing the text wins, which
        // lets short fragments such as 问路 find a row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            if (title != null && title.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The cast makes the test fail at once if the id is not a TextView, and the call fails with an
     * exception if no view has that id.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Linear search of the bookables array by schedule_id that returns null when nothing matches;
     * callers chain getJSONArray on it, so they only pass ids known to exist.
     */
    static JSONObject bookable(String scheduleId) {
        for (Object b : BackendStub.state().getJSONArray("bookables")) {
            if (((JSONObject) b).getString("schedule_id").equals(scheduleId)) {
                return (JSONObject) b;
            }
        }
        return null;
    }

    /**
     * Reads cards.oral.surplus for the user with that uid, and returns -1 when no user matches.
     */
    static int oralLeft(String uid) {
        for (Object u : BackendStub.state().getJSONArray("users")) {
            if (((JSONObject) u).getString("uid").equals(uid)) {
                return ((JSONObject) u).getJSONObject("cards").getJSONObject("oral").getIntValue("surplus");
            }
        }
        return -1;
    }

    /**
     * Casts whatever dialog was opened last, so it must follow directly on the tap that opened a
     * MsgDialog, or the cast fails.
     */
    static MsgDialog msgDialog() {
        return (MsgDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void j15BookedLessonsCheckInClassroomAndCancel() {
        RecyclerView list = bookedTab();
        // Header row 0 reports three oral lessons before any change, and the cancel below is
        // checked against this figure becoming four.
        assertEquals("口语课剩余3次，点击查看预约记录", text(list.getChildAt(0), R.id.least_tv));
        View started = row(list, R.id.spoken_lesson_title_tv, "旅行会话：酒店");
        View later = row(list, R.id.spoken_lesson_title_tv, "日常会话：购物");
        // The classroom of a started lesson opens; the later one's is not given out yet.
        tap(started.findViewById(R.id.spoken_lesson_classroom));
        Dialog room = ShadowDialog.getLatestDialog();
        assertEquals("口语教室B", text(room.getWindow().getDecorView(), R.id.room_name_tv));
        assertEquals("6677", text(room.getWindow().getDecorView(), R.id.password_tv));
        tap(later.findViewById(R.id.spoken_lesson_classroom));
        // Only the end of the message is compared, which leaves the text before 后查看教室信息 unchecked.
        assertTrue(msgDialog().messageView.getText().toString().endsWith("后查看教室信息"));
        // Check in to the started lesson.
        tap(started.findViewById(R.id.spoken_lesson_report));
        // Check-in answers asynchronously, so the test waits until the newest dialog holds the
        // time view before it reads that view.
        waitUntil("check-in", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_myclass_register_time) != null);
        assertEquals("报到成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_myclass_register_time));
        // Cancel the later one: the lesson leaves the list and its credit comes back.
        tap(later.findViewById(R.id.spoken_lesson_appoint));
        // In this confirm dialog the left button carries the confirmation.
        tap(msgDialog().leftButton);
        waitUntil("cancel", () -> row(list, R.id.spoken_lesson_title_tv, "日常会话：购物") == null);
        // Both sides of the cancel are checked: uid 1001 leaves schedule 8104's booked list, and
        // the credit goes from 3 to 4, which the header then shows.
        assertFalse(bookable("8104").getJSONArray("booked").contains("1001"));
        assertEquals(4, oralLeft("1001"));
        assertEquals("口语课剩余4次，点击查看预约记录", text(list.getChildAt(0), R.id.least_tv));
    }

    @Test
    public void j16BookAndCancelALesson() {
        RecyclerView booked = bookedTab();
        // Scrolling to the last position attaches the footer row, since views are only found among
        // attached children.
        booked.scrollToPosition(booked.getAdapter().getItemCount() - 1);
        waitUntil("footer", () -> booked.findViewById(R.id.footer_btn) != null);
        tap(booked.findViewById(R.id.footer_btn));
        AppointmentActivity screen = next((Activity) booked.getContext(), AppointmentActivity.class);
        PullToRefreshListView refresh = screen.findViewById(R.id.appointment_pull_to_refresh_view);
        ListView list = refresh.getRefreshableView();
        waitUntil("bookable lessons", () -> row(list, R.id.spoken_lesson_title_tv, "日常会话：问路") != null);
        // The list stopping at its last row asks for the next page.
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("page 2", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 6);
        // A full lesson shows 人数已满 on its button instead of a booking action.
        assertEquals("人数已满", text(row(list, R.id.spoken_lesson_title_tv, "商务会话"), R.id.spoken_lesson_appoint_btn));
        tap(row(list, R.id.spoken_lesson_title_tv, "日常会话：问路").findViewById(R.id.spoken_lesson_appoint_btn));
        // The button text turning to 取消预约 marks the answer: booking takes the oral count from 3 to
        // 2, and cancelling below restores 3 and removes 1001 from schedule 8101.
        waitUntil("booking", () -> "取消预约".equals(text(row(list, R.id.spoken_lesson_title_tv, "问路"), R.id.spoken_lesson_appoint_btn)));
        assertTrue(bookable("8101").getJSONArray("booked").contains("1001"));
        assertEquals(2, oralLeft("1001"));
        tap(row(list, R.id.spoken_lesson_title_tv, "问路").findViewById(R.id.spoken_lesson_appoint_btn));
        tap(msgDialog().leftButton);
        waitUntil("cancel", () -> "预约".equals(text(row(list, R.id.spoken_lesson_title_tv, "问路"), R.id.spoken_lesson_appoint_btn)));
        assertFalse(bookable("8101").getJSONArray("booked").contains("1001"));
        assertEquals(3, oralLeft("1001"));
    }

    @Test
    public void j17BookingRecords() {
        RecyclerView booked = bookedTab();
        tap(row(booked, R.id.spoken_lesson_title_tv, "日常会话：购物").findViewById(R.id.spoken_lesson_appoint));
        tap(msgDialog().leftButton);
        // Both the stored count and the row's removal are waited on, so the records screen opened
        // next already includes the cancellation.
        waitUntil("cancel", () -> oralLeft("1001") == 4 && row(booked, R.id.spoken_lesson_title_tv, "日常会话：购物") == null);
        // Tapping header row 0, whose text invites viewing the booking records, opens
        // AppointmentRecordActivity.
        tap(booked.getChildAt(0));
        AppointmentRecordActivity records = next((Activity) booked.getContext(), AppointmentRecordActivity.class);
        assertEquals("口语卡", text(records.getWindow().getDecorView(), R.id.card_name_tv));
        assertEquals("剩余4次", text(records.getWindow().getDecorView(), R.id.least_count_tv));
        assertTrue(text(records.getWindow().getDecorView(), R.id.least_time_tv).startsWith("有效期至"));
        RecyclerView list = records.findViewById(R.id.appointment_record_recycler);
        // Three records are expected: the cancel just made is at the top with +1, and the booking
        // of 旅行会话：酒店 is last with -1.
        waitUntil("records", () -> list.getChildCount() == 3);
        assertEquals("取消预约", text(list.getChildAt(0), R.id.record_item_title_tv));
        assertEquals("+1", text(list.getChildAt(0), R.id.record_item_num_tv));
        assertEquals("口语课：旅行会话：酒店", text(list.getChildAt(2), R.id.record_content_tv));
        assertEquals("-1", text(list.getChildAt(2), R.id.record_item_num_tv));
    }

    /** Opens the leave screen's date dialog with the given button and picks today plus days. */
    static void pickDate(SenateAskTimeActivity screen, int button, int days) {
        tap(screen.findViewById(button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The date is taken from the calendar at run time, so the chosen days always lie in the
        // future. Calendar months are zero-based, which is the form DatePicker.updateDate takes.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((android.widget.DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(dialog.findViewById(R.id.date_picker_ok));
    }

    @Test
    public void j25AskForLeaveAndEndIt() {
        login("xiaoming", "abc123");
        SenateAskTimeActivity screen = start(SenateAskTimeActivity.class);
        // The start is tomorrow and the end is three days ahead, so the end always follows the
        // start.
        pickDate(screen, R.id.asktime_begintime_button, 1);
        pickDate(screen, R.id.asktime_overtime_button, 3);
        ((EditText) screen.findViewById(R.id.asktime_reason_edittext)).setText("去医院复查");
        tap(screen.findViewById(R.id.asktime_begintime_getup));
        // In this dialog the right button confirms the request.
        tap(msgDialog().rightButton);
        waitUntil("leave", () -> "请假成功!".equals(ShadowToast.getTextOfLatestToast()));
        // A successful request leads on to the leave records, where two entries are expected: one
        // passed and one already ended.
        SenateAskTimeRecordActivity records = next(screen, SenateAskTimeRecordActivity.class);
        ExpandableListView list = records.findViewById(R.id.senate_asktime_record_list);
        waitUntil("leave records", () -> list.getChildCount() == 2);
        assertEquals("已通过", text(list.getChildAt(0), R.id.tvStatue));
        assertEquals("已销假", text(list.getChildAt(1), R.id.tvStatue));
        // The folded arrow's colour is sampled before expandGroup so it can be compared with the
        // unfolded one afterwards.
        int folded = middle(list.getChildAt(0).findViewById(R.id.expandable_list_image_up).getBackground());
        list.expandGroup(0);
        // Expanding group 0 inserts its detail as child 1, which raises the child count from 2 to
        // 3.
        waitUntil("record detail", () -> list.getChildCount() == 3);
        // The fold arrow shows on the white row in both states, and they differ.
        int unfolded = middle(list.getChildAt(0).findViewById(R.id.expandable_list_image_up).getBackground());
        assertTrue(apart(Color.WHITE, folded) && apart(Color.WHITE, unfolded) && apart(folded, unfolded));
        assertEquals("去医院复查", text(list.getChildAt(1), R.id.mexpandable_list_tv));
        // Ending the leave turns the detail text to 已销假 and sets the second stored leave's status
        // to "3".
        tap(list.getChildAt(1).findViewById(R.id.button));
        tap(msgDialog().rightButton);
        waitUntil("ended", () -> text(list.getChildAt(1), R.id.mexpandable_list_name2).equals("已销假"));
        assertEquals("3", BackendStub.state().getJSONArray("leaves").getJSONObject(1).getString("status"));
    }

    @Test
    public void j26MessagesReadAndDelete() {
        login("xiaoming", "abc123");
        MyMessageActivity screen = start(MyMessageActivity.class);
        ExpandableListView list = screen.findViewById(R.id.message_layout_zaodao_list);
        waitUntil("messages", () -> list.getChildCount() == 3);
        // Unread titles use their own text colour; row 0 and row 2 must differ, and row 0 is
        // message 301, whose status is checked next.
        int unread = ((TextView) list.getChildAt(0).findViewById(R.id.adaper_message_parent_title)).getCurrentTextColor();
        assertNotEquals(unread, ((TextView) list.getChildAt(2).findViewById(R.id.adaper_message_parent_title)).getCurrentTextColor());
        // Opening an unread message marks it read when the page is left.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("0", message("301").getString("status"));
        tap(screen.findViewById(R.id.actionbar_second_left));
        waitUntil("read report", screen::isFinishing);
        assertEquals("1", message("301").getString("status"));
        // Select and delete.
        MyMessageActivity again = start(MyMessageActivity.class);
        ExpandableListView list2 = again.findViewById(R.id.message_layout_zaodao_list);
        waitUntil("messages", () -> list2.getChildCount() == 3);
        // The right action-bar button enters selection mode; clicking child 1 selects message 302,
        // and the dialog's right button confirms the delete.
        tap(again.findViewById(R.id.actionbar_second_right));
        list2.performItemClick(list2.getChildAt(1), 1, 1);
        tap(again.findViewById(R.id.activity_my_message_choose_del_btn));
        tap(msgDialog().rightButton);
        waitUntil("delete", () -> message("302") == null && list2.getChildCount() == 2);
        // After the delete, the teacher-reply message moves up to row 1.
        assertEquals("老师回复了你的提问", text(list2.getChildAt(1), R.id.adaper_message_parent_title));
        // Select all and delete: the rows go and only the empty notice is left.
        tap(again.findViewById(R.id.actionbar_second_right));
        tap(again.findViewById(R.id.activity_my_message_choose_all_iv));
        tap(again.findViewById(R.id.activity_my_message_choose_del_btn));
        tap(msgDialog().rightButton);
        // Both the empty-notice layout being shown and the list having no children are waited on;
        // after that, the notice text is checked and its image must differ from the light grey
        // 0xFFF2F2F2.
        waitUntil("all deleted", () -> again.findViewById(R.id.message_layout_none).isShown() && list2.getChildCount() == 0);
        assertEquals("暂时没有消息哦~", text(again.getWindow().getDecorView(), R.id.remind_tv));
        assertTrue(apart(0xFFF2F2F2, middle(((ImageView) again.findViewById(R.id.remind_iv)).getDrawable())));
    }

    /**
     * Looks a message up by gpmid in the stored messages and returns null once it has been
     * deleted, which is how the delete waits above detect removal.
     */
    static JSONObject message(String gpmid) {
        for (Object m : BackendStub.state().getJSONArray("messages")) {
            if (((JSONObject) m).getString("gpmid").equals(gpmid)) {
                return (JSONObject) m;
            }
        }
        return null;
    }

    @Test
    public void j27Feedback() {
        login("xiaoming", "abc123");
        ConversationListActivity screen = start(ConversationListActivity.class);
        ListView list = screen.findViewById(R.id.feed_back_listview);
        tap(screen.findViewById(R.id.feed_back_send_btn));
        // An empty entry only shows this toast; the next send, with text filled in, is the one
        // that reaches the backend.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.feed_back_edit)).setText("视频有时卡顿");
        tap(screen.findViewById(R.id.feed_back_send_btn));
        // Sending makes the adapter hold two items, and the backend's feedback array holds the new
        // text at index 0.
        waitUntil("feedback", () -> list.getAdapter().getCount() == 2);
        assertEquals("视频有时卡顿", BackendStub.state().getJSONArray("feedback").getJSONObject(0).getString("memo"));
        // The conversation is kept: a new visit shows it again.
        ConversationListActivity again = start(ConversationListActivity.class);
        ListView list2 = again.findViewById(R.id.feed_back_listview);
        // A fresh instance loads the kept conversation again, with the user's text in row 1.
        waitUntil("conversation", () -> list2.getChildCount() == 2);
        assertEquals("视频有时卡顿", text(list2.getChildAt(1), R.id.feed_back_content_user));
    }
}
