// Stand-in for the app's unreachable backend: classes, lessons, week schedule, check-ins, videos, study report, credits.
package com.valvolor.ms.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.valvolor.ms.backend.BackendStub.*;

class ClassApi {

    /** Check-in opens this long before a lesson starts and closes this long after it ends (seconds). */
    static final long OPEN_BEFORE = 1800, CLOSE_AFTER = 7200;
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    static List<JSONObject> lessonsOf(String classId) {
        List<JSONObject> lessons = all("lessons", "class_id", classId);
        sortBy(lessons, "sort", false);
        return lessons;
    }

    static boolean scheduled(JSONObject lesson) {
        return lesson.containsKey("start_date");
    }

    static JSONObject step(JSONObject cls, String courseId) {
        for (Object s : cls.getJSONArray("steps")) {
            if (((JSONObject) s).getString("course_id").equals(courseId)) {
                return (JSONObject) s;
            }
        }
        return o("course_id", courseId, "course_name", "", "sort", 0);
    }

    static boolean member(JSONObject u, JSONObject cls) {
        return cls.getBooleanValue("trial") || (u != null && u.getJSONArray("classes").contains(cls.getString("class_id")));
    }

    static JSONObject answers(String uid, String tid) {
        return tid == null || tid.isEmpty() ? null : find("answers", "uid", uid, "tid", tid);
    }

    private static String clock(long epoch) {
        return new SimpleDateFormat("HH:mm").format(new Date(epoch * 1000));
    }

    static JSONObject classJson(JSONObject c, String uid) {
        List<JSONObject> lessons = lessonsOf(c.getString("class_id"));
        boolean live = "L".equals(c.getString("coursesModel"));
        int done = lessons.size();
        JSONObject next = null;
        if (live) {
            done = 0;
            for (JSONObject l : lessons) {
                if (scheduled(l) && l.getLongValue("end_date") <= now()) {
                    done++;
                } else if (scheduled(l) && next == null) {
                    JSONObject t = BackendStub.teacher(l.getString("teacher"));
                    next = o("lesson_name", l.getString("name"), "time_area", clock(l.getLongValue("start_date")) + "-"
                            + clock(l.getLongValue("end_date")), "start_date", l.getString("start_date"), "name", t == null ? "" : t.getString("name"));
                }
            }
        }
        return o("id", c.getString("class_id"), "img", c.getString("img"), "title", c.getString("title"),
                "createTime", c.getString("createTime"), "start_time", c.getString("start_time"), "end_time", c.getString("end_time"),
                "end_num", String.valueOf(done), "totalLesson", String.valueOf(lessons.size()), "class_id", c.getString("class_id"),
                "uid", uid, "score_num", uid.isEmpty() ? 0 : AccountApi.creditTotal(uid, c.getString("class_id")),
                "iscard", "0".equals(c.getString("class_card_id")) ? 0 : 1, "class_card_id", c.getString("class_card_id"),
                "coursesId", c.getString("coursesId"), "coursesModel", c.getString("coursesModel"), "next_lesson", next);
    }

    static Object coursesAlive(Req r) {
        JSONObject u = user(r.s("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        return ok("data", o("coursesAlive", AccountApi.coursesAlive(u)));
    }

    /** The user's classes, paged by softEnd (the count already sent). */
    static Object myClasses(Req r) {
        JSONObject u = user(r.s("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        List<JSONObject> classes = new ArrayList<>();
        for (Object cid : u.getJSONArray("classes")) {
            classes.add(classJson(find("classes", "class_id", cid), u.getString("uid")));
        }
        int from = Math.min(Math.max(r.i("softEnd", 0), 0), classes.size());
        int to = Math.min(from + r.i("limit_coun", 5), classes.size());
        return ok("isMore", to < classes.size(), "softEnd", String.valueOf(to), "suspend", u.getIntValue("suspend"),
                "data", classes.subList(from, to));
    }

    static Object trialClasses(Req r) {
        List<JSONObject> classes = new ArrayList<>();
        for (JSONObject c : all("classes", "trial", true)) {
            classes.add(classJson(c, r.s("uid")));
        }
        return ok("isMore", false, "data", classes);
    }

    /** Bare array [{list:[...]}] of the coming lesson starts of the user's live classes. */
    static Object lastLessons(Req r) {
        JSONObject u = user(r.s("uid"));
        JSONArray out = new JSONArray();
        if (u == null) {
            return out;
        }
        List<JSONObject> coming = new ArrayList<>();
        for (Object cid : u.getJSONArray("classes")) {
            for (JSONObject l : lessonsOf((String) cid)) {
                if (scheduled(l) && l.getLongValue("start_date") > now()) {
                    coming.add(l);
                }
            }
        }
        sortBy(coming, "start_date", false);
        List<JSONObject> alarms = new ArrayList<>();
        for (JSONObject l : coming) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(l.getLongValue("start_date") * 1000);
            alarms.add(o("class_id", l.getString("class_id"), "start_year", c.get(Calendar.YEAR), "start_month", c.get(Calendar.MONTH) + 1,
                    "start_day", c.get(Calendar.DAY_OF_MONTH), "start_hour", c.get(Calendar.HOUR_OF_DAY), "start_minute", c.get(Calendar.MINUTE)));
        }
        out.add(o("list", alarms));
        return out;
    }

    static Object classInfo(Req r) {
        JSONObject c = find("classes", "class_id", r.s("class_id"));
        if (c == null) {
            return fail("班级不存在");
        }
        if (!member(user(r.s("uid")), c)) {
            return fail("你还没有加入该班级");
        }
        List<JSONObject> data = new ArrayList<>();
        data.add(classJson(c, r.s("uid")));
        return ok("data", data);
    }

    private static boolean videoReady(JSONObject l) {
        return l.getBooleanValue("video") && (!scheduled(l) || l.getLongValue("end_date") <= now());
    }

    static Object classView(Req r) {
        JSONObject c = find("classes", "class_id", r.s("classid"));
        if (c == null) {
            return fail("班级不存在");
        }
        String uid = r.s("uid");
        boolean member = member(user(uid), c);
        List<JSONObject> steps = new ArrayList<>();
        for (Object item : c.getJSONArray("steps")) {
            JSONObject s = (JSONObject) item;
            steps.add(o("sort", s.getIntValue("sort"), s.getString("course_id"), o("course_id", s.getString("course_id"),
                    "sort", s.getString("sort"), "course_name", s.getString("course_name"))));
        }
        List<JSONObject> lessons = new ArrayList<>();
        for (JSONObject l : lessonsOf(c.getString("class_id"))) {
            JSONObject a = answers(uid, l.getString("test"));
            boolean video = videoReady(l) && (member || l.getIntValue("preview") == 1);
            lessons.add(o("lesson_id", l.getString("lesson_id"), "class_id", l.getString("class_id"), "course_id", l.getString("course_id"),
                    "course_name", step(c, l.getString("course_id")).getString("course_name"), "description", l.getString("description"),
                    "name", l.getString("name"), "test", l.getString("test"), "test_done", a != null && a.getBooleanValue("graded") ? "yes" : "no",
                    "level_ok", a != null && a.getBooleanValue("level_ok") ? "yes" : "no",
                    "schedule_id", l.containsKey("schedule_id") ? l.getString("schedule_id") : "", "id", l.getString("lesson_id"),
                    "video_uri", video ? abs("video/lesson_" + l.getString("lesson_id") + ".mp4") : "", "sort", l.getIntValue("sort"),
                    "preview", l.getIntValue("preview")));
        }
        return ok("data", o("period_course", steps, "all_course", lessons));
    }

    static Object lessonVideo(Req r) {
        JSONObject l = find("lessons", "lesson_id", r.s("lesson_id"));
        if (l == null) {
            return fail("课程不存在");
        }
        if (!videoReady(l)) {
            return fail("视频尚未上传");
        }
        return ok("data", o("url", abs("video/lesson_" + l.getString("lesson_id") + ".mp4")));
    }

    // ---- week schedule and month marks of a live class ----

    private static Calendar startOfDay(long epochMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epochMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Seven days starting the day before "date", the slots of the app's week strip. */
    static Object week(Req r) {
        JSONObject c = find("classes", "class_id", r.s("class_id"));
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(r.s("date"));
        } catch (Exception e) {
            date = null;
        }
        if (c == null || date == null) {
            return fail(c == null ? "班级不存在" : "日期不正确");
        }
        String uid = r.s("uid");
        Calendar day = startOfDay(date.getTime());
        day.add(Calendar.DAY_OF_MONTH, -1);
        List<JSONObject> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            long from = day.getTimeInMillis() / 1000;
            day.add(Calendar.DAY_OF_MONTH, 1);
            long to = day.getTimeInMillis() / 1000;
            JSONObject info = null;
            for (JSONObject l : lessonsOf(c.getString("class_id"))) {
                if (scheduled(l) && l.getLongValue("start_date") >= from && l.getLongValue("start_date") < to) {
                    info = weekLesson(c, l, uid);
                    break;
                }
            }
            Date d = new Date(from * 1000);
            days.add(o("d_title", new SimpleDateFormat("MM月dd日").format(d), "riqi", new SimpleDateFormat("yyyy-MM-dd").format(d),
                    "time", String.valueOf(from), "xingqi", WEEKDAYS[startOfDay(from * 1000).get(Calendar.DAY_OF_WEEK) - 1], "courses_info", info));
        }
        return ok("data", days);
    }

    private static JSONObject weekLesson(JSONObject c, JSONObject l, String uid) {
        JSONObject t = BackendStub.teacher(l.getString("teacher"));
        JSONObject checkin = find("checkins", "uid", uid, "schedule_id", l.getString("schedule_id"));
        JSONObject a = answers(uid, l.getString("test"));
        JSONObject testCredit = l.getString("test").isEmpty() ? null : find("credits", "uid", uid, "tid", l.getString("test"));
        long start = l.getLongValue("start_date");
        return o("class_id", c.getString("class_id"), "course_id", l.getString("course_id"),
                "course_name", step(c, l.getString("course_id")).getString("course_name"), "lesson_id", l.getString("lesson_id"),
                "lesson_name", l.getString("name"), "schedule_id", l.getString("schedule_id"), "start_date", String.valueOf(start),
                "end_date", l.getString("end_date"), "teacher_name", t == null ? "" : t.getString("name"),
                "teacher_img", t == null ? "" : t.getString("head_img"), "teacher_uid", l.getString("teacher"), "test", l.getString("test"),
                "exam_paper_id", l.getString("test"), "isReport", checkin == null ? 0 : 1,
                "show_room", now() >= start - OPEN_BEFORE && now() <= l.getLongValue("end_date"), "room_name", l.getString("room_name"),
                "room_pwd", l.getString("room_pwd"), "YY_Channel", l.getString("YY_Channel"),
                "report_list", o("status", checkin == null ? 0 : 1, "score", checkin == null ? 0 : checkin.getIntValue("score")),
                "test_list", o("status", a != null && a.getBooleanValue("graded") ? 1 : 0, "score", testCredit == null ? 0 : testCredit.getIntValue("score")));
    }

    static Object month(Req r) {
        JSONObject c = find("classes", "class_id", r.s("class_id"));
        if (c == null) {
            return fail("班级不存在");
        }
        String month = String.format("%04d-%02d", r.i("year", 0), r.i("month", 0));
        List<List<String>> days = new ArrayList<>();
        for (JSONObject l : lessonsOf(c.getString("class_id"))) {
            String date = scheduled(l) ? day(l.getLongValue("start_date")) : "";
            if (date.startsWith(month)) {
                days.add(List.of(date, l.getString("name")));
            }
        }
        return ok("data", days);
    }

    // ---- check-in ----

    /** "X天X小时X分钟", leaving out the zero parts. */
    static String span(long seconds) {
        long minutes = (seconds + 59) / 60;
        String text = (minutes / 1440 > 0 ? minutes / 1440 + "天" : "") + (minutes % 1440 / 60 > 0 ? minutes % 1440 / 60 + "小时" : "");
        return text + (minutes % 60 > 0 || text.isEmpty() ? minutes % 60 + "分钟" : "");
    }

    /** Why this user may not check in to a lesson now, or null. */
    static String checkinRefusal(JSONObject u, String scheduleId, long start, long end) {
        if (u == null) {
            return "请先登录";
        }
        if (u.getIntValue("suspend") == 1) {
            return "休学状态中，无法报到";
        }
        if (find("checkins", "uid", u.getString("uid"), "schedule_id", scheduleId) != null) {
            return "你已经报到，不能重复报到";
        }
        if (now() < start - OPEN_BEFORE) {
            return "距离报到开放还有" + span(start - OPEN_BEFORE - now());
        }
        if (now() > end + CLOSE_AFTER) {
            return "报到已截止";
        }
        return null;
    }

    private static String liveRefusal(JSONObject u, JSONObject l) {
        if (l == null || !scheduled(l)) {
            return "课程不存在";
        }
        JSONObject c = find("classes", "class_id", l.getString("class_id"));
        if (u != null && !member(u, c)) {
            return "你还没有加入该班级";
        }
        return checkinRefusal(u, l.getString("schedule_id"), l.getLongValue("start_date"), l.getLongValue("end_date"));
    }

    static Object permitReport(Req r) {
        JSONObject l = find("lessons", "schedule_id", r.s("schedule_id"), "lesson_id", r.s("lesson_id"));
        String refusal = liveRefusal(user(r.s("uid")), l);
        return refusal == null ? ok("msg", "可以报到") : fail(refusal);
    }

    /** is_book "true": a booked spoken/elective lesson; otherwise a live lesson with the three ratings (2, 1 or -1). */
    static Object report(Req r) {
        JSONObject u = user(r.s("uid"));
        if (r.s("is_book").equals("true")) {
            JSONObject b = find("bookables", "schedule_id", r.s("schedule_id"));
            String refusal = b == null ? "课程不存在" : u != null && !b.getJSONArray("booked").contains(u.getString("uid")) ? "你没有预约该课程"
                    : b.getBooleanValue("cancel") ? "该课程已取消" : checkinRefusal(u, b.getString("schedule_id"), b.getLongValue("start_date"), b.getLongValue("end_date"));
            if (refusal != null) {
                return fail(refusal);
            }
            return checkedIn(u, b.getString("class_id"), b.getString("lesson_id"), b.getString("schedule_id"), 1,
                    b.getString("course_name") + "报到", o());
        }
        JSONObject l = find("lessons", "schedule_id", r.s("schedule_id"), "lesson_id", r.s("lesson_id"));
        String refusal = liveRefusal(u, l);
        if (refusal != null) {
            return fail(refusal);
        }
        JSONObject ratings = o();
        for (String key : new String[]{"interact", "learn", "lecture"}) {
            if (!r.s(key).matches("2|1|-1")) {
                return fail("请为本节课评分");
            }
            ratings.put(key, Integer.parseInt(r.s(key)));
        }
        return checkedIn(u, l.getString("class_id"), l.getString("lesson_id"), l.getString("schedule_id"), 2, "直播课报到", ratings);
    }

    private static Object checkedIn(JSONObject u, String classId, String lessonId, String scheduleId, int score, String title, JSONObject ratings) {
        JSONObject checkin = o("uid", u.getString("uid"), "class_id", classId, "lesson_id", lessonId, "schedule_id", scheduleId,
                "score", score, "time", now());
        checkin.putAll(ratings);
        list("checkins").add(checkin);
        list("credits").add(o("uid", u.getString("uid"), "class_id", classId, "category", 1, "title", title, "score", score,
                "time", now(), "lesson_id", lessonId));
        return ok("msg", "报到成功", "data", o("score", score));
    }

    // ---- study report and credit history ----

    static Object learningReport(Req r) {
        JSONObject u = user(r.s("uid"));
        JSONObject c = find("classes", "class_id", r.s("class_id"));
        if (u == null || c == null) {
            return fail(u == null ? "用户不存在" : "班级不存在");
        }
        String uid = u.getString("uid");
        int held = 0, attended = 0;
        int[] tests = new int[4];
        for (JSONObject l : lessonsOf(c.getString("class_id"))) {
            boolean started = !scheduled(l) || l.getLongValue("start_date") <= now();
            if (started && scheduled(l)) {
                held++;
                attended += find("checkins", "uid", uid, "schedule_id", l.getString("schedule_id")) == null ? 0 : 1;
            }
            JSONObject paper = l.getString("test").isEmpty() ? null : find("papers", "tid", l.getString("test"));
            if (started && paper != null) {
                int unit = "unit".equals(paper.getString("type")) ? 2 : 0;
                JSONObject a = answers(uid, paper.getString("tid"));
                tests[unit]++;
                tests[unit + 1] += a != null && a.getBooleanValue("graded") ? 1 : 0;
            }
        }
        return ok("data", o("score", AccountApi.creditTotal(uid, c.getString("class_id")),
                "attend", o("update_num", held, "l_num", attended, "l_num_s", pct(attended, held), "all_num", attended,
                        "all_num_s", pct(attended, held), "w_num", held - attended),
                "test_info", o("one_class_num_all", tests[0], "one_class_num", tests[1], "w_one_class_num", tests[0] - tests[1],
                        "one_class_num_s", pct(tests[1], tests[0]), "unit_class_num_all", tests[2], "unit_class_num", tests[3],
                        "w_unit_class_num", tests[2] - tests[3], "unit_class_num_s", pct(tests[3], tests[2]))));
    }

    static Object creditRecords(Req r) {
        if (user(r.s("uid")) == null) {
            return fail("用户不存在");
        }
        List<JSONObject> credits = r.s("class_id").isEmpty() ? all("credits", "uid", r.s("uid"))
                : all("credits", "uid", r.s("uid"), "class_id", r.s("class_id"));
        sortBy(credits, "time", true);
        Object[] page = page(credits, r.i("page", 1), r.i("limit_count", 10));
        List<JSONObject> data = new ArrayList<>();
        for (Object item : (List<?>) page[0]) {
            JSONObject credit = (JSONObject) item;
            JSONObject c = find("classes", "class_id", credit.getString("class_id"));
            JSONObject l = find("lessons", "lesson_id", credit.getString("lesson_id"));
            JSONObject b = l == null ? find("bookables", "lesson_id", credit.getString("lesson_id")) : null;
            JSONObject paper = credit.containsKey("tid") ? find("papers", "tid", credit.getString("tid")) : null;
            data.add(o("category", credit.getIntValue("category"), "title", credit.getString("title"), "score", credit.getString("score"),
                    "dataline", credit.getString("time"),
                    "course_name", l != null && c != null ? step(c, l.getString("course_id")).getString("course_name") : b != null ? b.getString("course_name") : "",
                    "lesson_name", l != null ? l.getString("name") : b != null ? b.getString("lession_name") : "",
                    "classTitle", c == null ? "" : c.getString("title"), "taskTitle", paper == null ? "" : paper.getString("name"),
                    "rate", credit.containsKey("rate") ? credit.getString("rate") : ""));
        }
        return ok("isMore", page[1], "data", data);
    }
}
