// Stand-in for the app's unreachable backend: booking cards, bookable spoken/elective lessons, bookings and their records.
package com.valvolor.ms.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.valvolor.ms.backend.BackendStub.*;

class BookingApi {

    /** Bookings close (and can no longer be cancelled) this long before the start (seconds). */
    static final long CLOSE_BEFORE = 2 * 3600;

    /** psstype 1 is the elective card, anything else the oral one. */
    private static String cardName(int psstype) {
        return psstype == 1 ? "elective" : "oral";
    }

    static JSONObject cardInfo(JSONObject u, int psstype) {
        String name = cardName(psstype);
        JSONObject card = u.getJSONObject("cards").getJSONObject(name);
        return o("flag", card.getString("flag"), name + "_case_limit_no", card.getString("case_limit_no"),
                name + "_time_limit_no", card.getString("time_limit_no"), name + "_surplus_count", card.getString("surplus"),
                name + "_end_time", card.getString("end_time"));
    }

    static Object cards(Req r) {
        JSONObject u = user(r.s("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        JSONObject card = u.getJSONObject("cards").getJSONObject("class");
        long left = card.getLongValue("end_time") - now();
        List<JSONObject> data = new ArrayList<>();
        data.add(o("flag", card.getString("flag"), "title", card.getString("title"), "coursesModelValidForever", card.getString("forever"),
                "days_count", String.valueOf(Math.max(0, (left + 86399) / 86400))));
        data.add(cardInfo(u, 0));
        data.add(cardInfo(u, 1));
        return ok("data", data);
    }

    private static JSONObject lessonJson(JSONObject b, String uid) {
        boolean mine = b.getJSONArray("booked").contains(uid);
        int max = b.getIntValue("max_number");
        JSONObject t = BackendStub.teacher(b.getString("teacher"));
        long start = b.getLongValue("start_date");
        return o("class_id", b.getString("class_id"), "course_id", b.getString("course_id"), "course_name", b.getString("course_name"),
                "lession_name", b.getString("lession_name"), "lesson_id", b.getString("lesson_id"), "schedule_id", b.getString("schedule_id"),
                "start_date", String.valueOf(start), "end_date", b.getString("end_date"), "max_number", String.valueOf(max),
                "course_status", mine ? 1 : max > 0 && b.getJSONArray("booked").size() >= max ? 2 : 0,
                "report_status", find("checkins", "uid", uid, "schedule_id", b.getString("schedule_id")) == null ? "false" : "true",
                "cancel", b.getBooleanValue("cancel"), "show_room", now() >= start - ClassApi.OPEN_BEFORE && now() <= b.getLongValue("end_date"),
                "room_name", b.getString("room_name"), "room_pwd", b.getString("room_pwd"), "YY_Channel", b.getString("YY_Channel"),
                "room_info_get_time", start - ClassApi.OPEN_BEFORE, "timestamp", now(), "test", "",
                "teacherInfo", o("teacher", t == null ? "" : t.getString("name"), "smallPic", t == null ? "" : t.getString("head_img")));
    }

    /** self 1: the user's own bookings that are coming or ended within a day; self 0: lessons still to start. */
    static Object lessons(Req r) {
        JSONObject u = user(r.s("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        String uid = u.getString("uid");
        int psstype = r.i("psstype", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : all("bookables", "psstype", psstype)) {
            boolean show = r.s("self").equals("1") ? b.getJSONArray("booked").contains(uid) && b.getLongValue("end_date") > now() - 86400
                    : b.getLongValue("start_date") > now();
            if (show) {
                found.add(b);
            }
        }
        sortBy(found, "start_date", false);
        Object[] page = page(found, r.i("page", 1), r.i("limit_coun", 5));
        List<JSONObject> data = new ArrayList<>();
        for (Object b : (List<?>) page[0]) {
            data.add(lessonJson((JSONObject) b, uid));
        }
        return ok("isMore", page[1], "suspend", u.getIntValue("suspend"), "card_info", cardInfo(u, psstype), "data", data);
    }

    private static String refusal(JSONObject u, JSONObject b, boolean booking) {
        if (u == null) {
            return "请先登录";
        }
        if (u.getIntValue("suspend") == 1) {
            return "休学状态中，无法操作预约课";
        }
        if (b == null) {
            return "课程不存在";
        }
        boolean mine = b.getJSONArray("booked").contains(u.getString("uid"));
        if (booking && mine) {
            return "你已预约该课程";
        }
        if (!booking && !mine) {
            return "你没有预约该课程";
        }
        if (b.getLongValue("start_date") - now() <= CLOSE_BEFORE) {
            return booking ? "开课前2小时内不能预约" : "开课前2小时内不能取消预约";
        }
        if (booking && b.getBooleanValue("cancel")) {
            return "该课程已取消";
        }
        if (booking && b.getIntValue("max_number") > 0 && b.getJSONArray("booked").size() >= b.getIntValue("max_number")) {
            return "人数已满";
        }
        JSONObject card = u.getJSONObject("cards").getJSONObject(cardName(b.getIntValue("psstype")));
        if (booking && !"1".equals(card.getString("flag"))) {
            return "你还没有可用的预约卡";
        }
        if (booking && !"1".equals(card.getString("time_limit_no")) && card.getLongValue("end_time") < now()) {
            return "预约卡已过期";
        }
        if (booking && !"1".equals(card.getString("case_limit_no")) && card.getIntValue("surplus") <= 0) {
            return "预约次数已用完";
        }
        return null;
    }

    static Object book(Req r) {
        return change(r, true);
    }

    static Object cancel(Req r) {
        return change(r, false);
    }

    /** Books or cancels: seats, the card's remaining count (when limited) and a booking record all follow. */
    private static Object change(Req r, boolean booking) {
        JSONObject u = user(r.s("uid"));
        JSONObject b = find("bookables", "schedule_id", r.s("schedule_id"));
        String refusal = refusal(u, b, booking);
        if (refusal != null) {
            return fail(refusal);
        }
        String uid = u.getString("uid");
        JSONObject card = u.getJSONObject("cards").getJSONObject(cardName(b.getIntValue("psstype")));
        boolean limited = !"1".equals(card.getString("case_limit_no"));
        if (booking) {
            b.getJSONArray("booked").add(uid);
        } else {
            b.getJSONArray("booked").remove(uid);
        }
        if (limited) {
            card.put("surplus", card.getIntValue("surplus") + (booking ? -1 : 1));
        }
        list("bookRecords").add(o("uid", uid, "psstype", b.getIntValue("psstype"), "title", booking ? "预约成功" : "取消预约",
                "content", b.getString("course_name") + "：" + b.getString("lession_name"), "time", now(), "num", booking ? "-1" : "+1"));
        return ok("msg", booking ? "预约成功" : "取消预约成功");
    }

    static Object records(Req r) {
        if (user(r.s("uid")) == null) {
            return fail("用户不存在");
        }
        List<JSONObject> found = all("bookRecords", "uid", r.s("uid"), "psstype", r.i("psstype", 0));
        sortBy(found, "time", true);
        Object[] page = page(found, r.i("page", 1), r.i("page_number", 15));
        List<JSONObject> data = new ArrayList<>();
        for (Object item : (List<?>) page[0]) {
            JSONObject rec = (JSONObject) item;
            data.add(o("title", rec.getString("title"), "content", rec.getString("content"), "insertdate", rec.getString("time"),
                    "num", rec.getString("num")));
        }
        return ok("isMore", page[1], "data", data);
    }
}
