// Stand-in for the app's unreachable backend: papers, drafts, grading against the right answers, the wrong-answer book.
package com.valvolor.ms.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.valvolor.ms.backend.BackendStub.*;

class QuizApi {

    /** The paper's questions in paper order. */
    private static List<JSONObject> questions(JSONObject paper) {
        List<JSONObject> qs = new ArrayList<>();
        for (Object t : paper.getJSONArray("topics")) {
            for (Object q : ((JSONObject) t).getJSONArray("qs")) {
                qs.add((JSONObject) q);
            }
        }
        return qs;
    }

    /**
     * The paper as the app reads it. The user's answers come back in aid; right answers (s_aid), status and analysis only
     * once graded. With "only" set (qid -> the wrong aid), just those questions, shown with their right answers.
     */
    static JSONObject paperJson(JSONObject paper, JSONObject answers, Map<String, String> only) {
        boolean graded = only != null || answers != null && answers.getBooleanValue("graded");
        JSONObject given = only != null ? new JSONObject(new LinkedHashMap<>(only)) : answers == null ? new JSONObject() : answers.getJSONObject("answers");
        List<JSONObject> card = new ArrayList<>();
        List<JSONObject> topics = new ArrayList<>();
        int number = 0;
        for (Object item : paper.getJSONArray("topics")) {
            JSONObject topic = (JSONObject) item;
            List<JSONObject> qList = new ArrayList<>();
            for (Object qItem : topic.getJSONArray("qs")) {
                JSONObject q = (JSONObject) qItem;
                number++;
                if (only != null && !only.containsKey(q.getString("qid"))) {
                    continue;
                }
                String aid = given.containsKey(q.getString("qid")) ? given.getString(q.getString("qid")) : "";
                String right = graded ? q.getString("right") : "";
                List<JSONObject> options = new ArrayList<>();
                for (Object option : q.getJSONArray("options")) {
                    options.add(o("aid", ((JSONObject) option).getString("aid"), "answer", ((JSONObject) option).getString("answer")));
                }
                card.add(o("q_qid", q.getString("qid"), "aid", aid, "s_aid", right, "q_status", graded ? (aid.equals(right) ? 1 : 2) : 0,
                        "index", card.size() + 1));
                qList.add(o("qid", q.getString("qid"), "s_aid", right, "answer", options, "question", o("id", q.getString("qid"),
                        "topic_id", topic.getString("id"), "question", q.getString("question"), "analysis", graded ? q.getString("analysis") : "",
                        "number", number, "rightanswer", right)));
            }
            if (!qList.isEmpty()) {
                topics.add(o("id", topic.getString("id"), "topic", topic.getString("topic"), "mediafile", abs(topic.getString("mediafile")),
                        "topic_img_list", topic.getJSONArray("imgs"), "q_list", qList));
            }
        }
        return o("tid", paper.getString("tid"), "lesson_id", paper.getString("lesson_id"), "name", paper.getString("name"),
                "qcount", card.size(), "answercard", card, "topicList", topics);
    }

    static Object paper(Req r) {
        JSONObject paper = find("papers", "tid", r.s("tid"));
        if (paper == null || user(r.s("uid")) == null) {
            return fail(paper == null ? "试卷不存在" : "请先登录");
        }
        return ok("data", paperJson(paper, ClassApi.answers(r.s("uid"), r.s("tid")), null));
    }

    /** save 1 keeps a draft; save 0 grades result_params {"qid":aid,...} against the right answers. */
    static Object submit(Req r) {
        JSONObject paper = find("papers", "tid", r.s("tid"));
        JSONObject u = user(r.s("uid"));
        if (paper == null || u == null) {
            return fail(paper == null ? "试卷不存在" : "请先登录");
        }
        JSONObject sent;
        try {
            sent = JSON.parseObject(r.s("result_params"));
        } catch (RuntimeException e) {
            sent = null;
        }
        JSONObject given = new JSONObject(true);
        List<JSONObject> qs = questions(paper);
        for (JSONObject q : qs) {
            String aid = sent == null ? null : sent.getString(q.getString("qid"));
            if (aid != null && !aid.isEmpty()) {
                boolean known = false;
                for (Object option : q.getJSONArray("options")) {
                    known |= aid.equals(((JSONObject) option).getString("aid"));
                }
                if (!known) {
                    return fail("答案无效");
                }
                given.put(q.getString("qid"), aid);
            }
        }
        String uid = u.getString("uid");
        JSONObject answers = ClassApi.answers(uid, paper.getString("tid"));
        if (answers == null) {
            answers = o("uid", uid, "tid", paper.getString("tid"), "answers", given, "graded", false, "awarded", false, "level_ok", false);
            list("answers").add(answers);
        }
        if (!r.s("save").equals("0")) {
            answers.put("answers", given);
            answers.put("graded", false);
            return ok("msg", "保存成功");
        }
        if (given.size() < qs.size()) {
            return fail("还有题目没有作答");
        }
        answers.put("answers", given);
        answers.put("graded", true);
        int right = 0;
        for (JSONObject q : qs) {
            String qid = q.getString("qid");
            if (q.getString("right").equals(given.getString(qid))) {
                right++;
            } else {
                JSONObject wrong = find("wrongs", "uid", uid, "tid", paper.getString("tid"), "qid", qid);
                if (wrong == null) {
                    list("wrongs").add(o("uid", uid, "tid", paper.getString("tid"), "qid", qid, "aid", given.getString(qid)));
                } else {
                    wrong.put("aid", given.getString(qid));
                }
            }
        }
        int rate = pct(right, qs.size());
        int score = right * paper.getIntValue("point");
        // As the result screen tells it: 1 credit given now (80% or more), 0 none this time, 2 given before.
        int flag = answers.getBooleanValue("awarded") ? 2 : rate >= 80 ? 1 : 0;
        if (flag == 1) {
            answers.put("awarded", true);
            list("credits").add(o("uid", uid, "class_id", paper.getString("class_id"), "category", 2, "title", "一课一练", "score", score,
                    "time", now(), "lesson_id", paper.getString("lesson_id"), "tid", paper.getString("tid"), "rate", String.valueOf(rate)));
        }
        if (rate >= 60) {
            answers.put("level_ok", true);
        }
        return ok("msg", "提交成功", "data", o("answercard", paperJson(paper, answers, null).getJSONArray("answercard"),
                "zhengquelv", rate, "score", score, "flag", flag));
    }

    static Object redo(Req r) {
        if (find("papers", "tid", r.s("tid")) == null || user(r.s("uid")) == null) {
            return fail("重置失败");
        }
        JSONObject answers = ClassApi.answers(r.s("uid"), r.s("tid"));
        if (answers != null) {
            answers.put("answers", new JSONObject());
            answers.put("graded", false);
        }
        return ok("msg", "重置成功");
    }

    /** 1-based position of the first question the draft leaves open. */
    static Object continueIndex(Req r) {
        JSONObject paper = find("papers", "tid", r.s("tid"));
        if (paper == null) {
            return fail("试卷不存在");
        }
        JSONObject answers = ClassApi.answers(r.s("uid"), r.s("tid"));
        List<JSONObject> qs = questions(paper);
        int index = qs.size();
        for (int i = 0; i < qs.size(); i++) {
            if (answers == null || !answers.getJSONObject("answers").containsKey(qs.get(i).getString("qid"))) {
                index = i + 1;
                break;
            }
        }
        return ok("continue_index", index);
    }

    /** qid -> wrong aid of one user's wrong-answer book for one paper. */
    private static Map<String, String> wrongs(String uid, String tid) {
        Map<String, String> out = new LinkedHashMap<>();
        for (JSONObject w : all("wrongs", "uid", uid, "tid", tid)) {
            out.put(w.getString("qid"), w.getString("aid"));
        }
        return out;
    }

    /** Without class_id: the class stages holding wrong answers; with class_id and course_id: their lessons. */
    static Object stageErrors(Req r) {
        if (user(r.s("uid")) == null) {
            return fail("请先登录");
        }
        Set<String> tids = new LinkedHashSet<>();
        for (JSONObject w : all("wrongs", "uid", r.s("uid"))) {
            tids.add(w.getString("tid"));
        }
        List<JSONObject> data = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String tid : tids) {
            JSONObject paper = find("papers", "tid", tid);
            JSONObject lesson = paper == null ? null : find("lessons", "lesson_id", paper.getString("lesson_id"));
            JSONObject c = lesson == null ? null : find("classes", "class_id", lesson.getString("class_id"));
            if (c == null) {
                continue;
            }
            if (r.s("class_id").isEmpty()) {
                if (seen.add(c.getString("class_id") + "/" + lesson.getString("course_id"))) {
                    data.add(o("class_id", c.getString("class_id"), "class_id_ext", c.getString("coursesId"), "course_id", lesson.getString("course_id"),
                            "name", c.getString("title") + " " + ClassApi.step(c, lesson.getString("course_id")).getString("course_name"), "test", tid));
                }
            } else if (c.getString("class_id").equals(r.s("class_id")) && lesson.getString("course_id").equals(r.s("course_id"))) {
                data.add(o("class_id", c.getString("class_id"), "class_name", c.getString("title"), "lesson_id", lesson.getString("lesson_id"),
                        "lesson_name", lesson.getString("name"), "q_num", questions(paper).size(), "w_num", wrongs(r.s("uid"), tid).size(), "test", tid));
            }
        }
        Object[] page = page(data, r.i("page", 1), 20);
        return ok("isMore", page[1], "data", page[0]);
    }

    static Object lessonErrors(Req r) {
        JSONObject lesson = find("lessons", "lesson_id", r.s("lesson_id"));
        JSONObject paper = lesson == null ? null : find("papers", "tid", lesson.getString("test"));
        if (paper == null || user(r.s("uid")) == null) {
            return fail(paper == null ? "该课程没有练习" : "请先登录");
        }
        JSONObject c = find("classes", "class_id", lesson.getString("class_id"));
        Map<String, String> wrong = wrongs(r.s("uid"), paper.getString("tid"));
        List<JSONObject> data = new ArrayList<>();
        data.add(o("class_id", c.getString("class_id"), "class_name", c.getString("title"), "lesson_id", lesson.getString("lesson_id"),
                "lesson_name", lesson.getString("name"), "q_num", questions(paper).size(), "w_num", wrong.size(), "test", paper.getString("tid"),
                "ctb_list", o("data", paperJson(paper, null, wrong))));
        return ok("data", data);
    }

    static Object deleteError(Req r) {
        JSONObject w = find("wrongs", "uid", r.s("uid"), "tid", r.s("tid"), "qid", r.s("qid"));
        if (w == null) {
            return fail("错题不存在");
        }
        list("wrongs").remove(w);
        return ok("msg", "删除成功");
    }
}
