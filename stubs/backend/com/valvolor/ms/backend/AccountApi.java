// Stand-in for the app's unreachable backend: accounts, SMS codes, third-party ids, profile, messages, leave, version.
package com.valvolor.ms.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static com.valvolor.ms.backend.BackendStub.*;

class AccountApi {

    private static final String[] ID_FIELDS = {"", "wx", "qq", "wb"};
    private static final String[] PLATFORMS = {"", "微信", "QQ", "微博"};
    private static final Random random = new Random();

    // ---- version, dev mode, logout ----

    static Object version(Req r) {
        JSONObject v = db.getJSONObject("version");
        String old = r.s("old_ver");
        int update = old.isEmpty() || compareVersions(v.getString("ver_number"), old) > 0 ? 1 : 0;
        int forced = update == 1 && compareVersions(v.getString("min_ver"), old) > 0 ? 1 : 0;
        return ok("data", o("ver_number", v.getString("ver_number"), "ver_content", v.getString("ver_content"),
                "download_link", abs(v.getString("apk")), "update_time", v.getString("update_time"),
                "ad_pic_link", abs(v.getString("ad_pic_link")), "ad_view_url", abs(v.getString("ad_view_url")),
                "ad_show", v.getIntValue("ad_show"), "forced", forced, "update", update));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0) - (i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static Object testUserCheck(Req r) {
        JSONObject t = find("testUsers", "username", r.s("username"));
        if (t == null || !t.getString("password").equals(r.s("password"))) {
            return fail("用户名或密码错误");
        }
        return ok("data", o("status", t.getIntValue("status")));
    }

    static Object logout(Req r) {
        for (JSONObject u : all("users", "device_tokens", r.s("device_tokens"))) {
            u.remove("device_tokens");
        }
        return ok("msg", "已退出");
    }

    // ---- SMS codes ----

    static Object sendCode(Req r) {
        String mobile = r.s("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return o("ret", 0, "status", "false", "msg", "手机号格式不正确");
        }
        if (r.s("type").equals("reg") && byMobile(mobile) != null) {
            return o("ret", 0, "status", "false", "msg", "该手机号已被注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, o("code", code, "type", r.s("type"), "at", now()));
        System.out.println("[backend stand-in SMS] to " + mobile + ": 您的验证码是" + code + "，10分钟内有效。(" + r.s("type") + ")");
        return o("ret", 1, "status", "true", "msg", "验证码已发送");
    }

    static boolean codeValid(String mobile, String code) {
        JSONObject c = codes.get(mobile);
        return c != null && !code.isEmpty() && c.getString("code").equals(code) && now() - c.getLongValue("at") <= 600;
    }

    static Object checkCode(Req r) {
        if (!codeValid(r.s("mobile"), r.s("code"))) {
            return o("ret", 0, "status", "false", "msg", "验证码错误");
        }
        return o("ret", 1, "status", "true", "tel", r.s("mobile"), "code", r.s("code"));
    }

    // ---- login, register, third-party ids ----

    static JSONObject byMobile(String mobile) {
        return mobile.isEmpty() ? null : find("users", "mobile", mobile);
    }

    static JSONObject byName(String name) {
        return name.isEmpty() ? null : find("users", "username", name);
    }

    /** The token the app keeps as "password" and posts back as passwd. */
    static String token(JSONObject u) {
        return md5(u.getString("uid") + ":" + u.getString("password"));
    }

    static int coursesAlive(JSONObject u) {
        for (Object cid : u.getJSONArray("classes")) {
            JSONObject c = find("classes", "class_id", cid);
            if (c != null && c.getLongValue("end_time") > now()) {
                return 1;
            }
        }
        return 0;
    }

    private static JSONObject loginData(JSONObject u) {
        return o("uid", u.getString("uid"), "password", token(u), "wxOpenid", u.getString("wx"), "qqOpenid", u.getString("qq"),
                "wbOpenid", u.getString("wb"));
    }

    private static Object loggedIn(JSONObject u, Req r) {
        if (!r.s("device_tokens").isEmpty()) {
            u.put("device_tokens", r.s("device_tokens"));
        }
        return o("status", true, "code", 1, "message", "登录成功", "data", loginData(u), "coursesAlive", coursesAlive(u));
    }

    private static int oauthType(Req r) {
        int type = r.i("OAuth_do", 0);
        return type >= 1 && type <= 3 ? type : 0;
    }

    /** WeChat is known by its unionid, QQ and Weibo by their openid. */
    private static String oauthId(Req r, int type) {
        return type == 1 && !r.s("unionid").isEmpty() ? r.s("unionid") : r.s("openid");
    }

    /** Binds a third-party id to the user; an error text when it belongs to someone else. */
    private static String bindId(JSONObject u, int type, String id) {
        JSONObject owner = find("users", ID_FIELDS[type], id);
        if (owner != null && owner != u) {
            return "该" + PLATFORMS[type] + "账号已绑定其他用户";
        }
        u.put(ID_FIELDS[type], id);
        return null;
    }

    static Object login(Req r) {
        JSONObject u = byName(r.s("username"));
        if (u == null) {
            u = byMobile(r.s("username"));
        }
        if (u == null) {
            return o("status", false, "message", "用户不存在");
        }
        if (!u.getString("password").equals(r.s("password"))) {
            return o("status", false, "message", "密码错误");
        }
        int type = oauthType(r);
        if (type > 0 && !oauthId(r, type).isEmpty()) {
            String error = bindId(u, type, oauthId(r, type));
            if (error != null) {
                return o("status", false, "code", 0, "message", error);
            }
        }
        return loggedIn(u, r);
    }

    static Object loginByCode(Req r) {
        String mobile = r.s("tel");
        if (!codeValid(mobile, r.s("code"))) {
            return o("status", false, "message", "验证码错误");
        }
        JSONObject u = byMobile(mobile);
        if (u == null) {
            return o("status", false, "message", "该手机号未注册");
        }
        codes.remove(mobile);
        return loggedIn(u, r);
    }

    static Object loginByOAuth(Req r) {
        int type = oauthType(r);
        String id = oauthId(r, type);
        if (type == 0 || id.isEmpty()) {
            return fail("授权信息不完整");
        }
        JSONObject u = find("users", ID_FIELDS[type], id);
        if (u == null) {
            return o("ret", 1, "status", 0, "msg", "该" + PLATFORMS[type] + "账号未绑定");
        }
        if (!r.s("device_tokens").isEmpty()) {
            u.put("device_tokens", r.s("device_tokens"));
        }
        return o("ret", 1, "status", 1, "msg", "登录成功", "data", loginData(u), "coursesAlive", coursesAlive(u));
    }

    /** 0 invalid, 1 free, 2 taken. Letters, digits, '-' and Chinese; 4 to 20 long with Chinese counted twice. */
    static int nameStatus(String name) {
        int length = 0;
        for (char c : name.toCharArray()) {
            length += c >= '\u4e00' && c <= '\u9fa5' ? 2 : 1;
        }
        if (!name.matches("[a-zA-Z0-9\\-\u4e00-\u9fa5]+") || length < 4 || length > 20) {
            return 0;
        }
        return byName(name) == null ? 1 : 2;
    }

    static Object nameCheck(Req r) {
        return ok("data", o("status", nameStatus(r.s("username"))));
    }

    static Object register(Req r) {
        String mobile = r.s("tel");
        String name = r.s("name");
        int type = oauthType(r);
        String id = type > 0 ? oauthId(r, type) : "";
        if (byMobile(mobile) != null) {
            return o("ret", 0, "status", 3, "msg", "该手机号已被注册");
        }
        if (!codeValid(mobile, r.s("code"))) {
            return o("ret", 0, "status", 2, "msg", "验证码错误");
        }
        int nameStatus = nameStatus(name);
        if (nameStatus != 1) {
            return nameStatus == 0 ? o("ret", 0, "status", 6, "msg", "用户名不合法") : o("ret", 0, "status", 5, "msg", "用户名已存在");
        }
        if (!id.isEmpty() && find("users", ID_FIELDS[type], id) != null) {
            return o("ret", 0, "status", 8, "msg", "该" + PLATFORMS[type] + "账号已绑定其他用户");
        }
        JSONObject u = o("uid", nextId("users", "uid"), "username", name, "password", r.s("password"), "mobile", mobile,
                "wx", "", "qq", "", "wb", "", "suspend", 0, "classes", new JSONArray(), "teacher", "", "head_img", "",
                "realname", "", "gender", "", "birthyear", "", "birthmonth", "", "birthday", "", "province", "", "city", "",
                "residedist", "", "address", "", "zao_yuan", "0", "act_coupon", "0",
                "cards", o("class", o("flag", "0", "title", "", "forever", "0", "end_time", 0), "oral", noCard(), "elective", noCard()));
        list("users").add(u);
        codes.remove(mobile);
        if (!id.isEmpty()) {
            bindId(u, type, id);
        }
        if (!r.s("device_tokens").isEmpty()) {
            u.put("device_tokens", r.s("device_tokens"));
        }
        return o("ret", 1, "status", id.isEmpty() ? 1 : 7, "msg", "注册成功", "data", loginData(u), "coursesAlive", 0);
    }

    private static JSONObject noCard() {
        return o("flag", "0", "case_limit_no", "0", "time_limit_no", "0", "surplus", 0, "end_time", 0);
    }

    static Object resetPassword(Req r) {
        String mobile = r.s("tel");
        if (!codeValid(mobile, r.s("code"))) {
            return fail("验证码错误或已过期");
        }
        JSONObject u = byMobile(mobile);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (r.s("newpass").isEmpty()) {
            return fail("新密码不能为空");
        }
        u.put("password", r.s("newpass"));
        codes.remove(mobile);
        return ok("msg", "密码修改成功");
    }

    static Object bind(Req r) {
        JSONObject u = user(r.s("uid"));
        int type = oauthType(r);
        if (u == null || type == 0 || oauthId(r, type).isEmpty()) {
            return o("code", 0, "msg", u == null ? "用户不存在" : "授权信息不完整");
        }
        String error = bindId(u, type, oauthId(r, type));
        if (error != null) {
            return o("code", 0, "msg", error);
        }
        return o("ret", 1, "code", 1, "msg", "绑定成功", "data", o("wxUnionid", u.getString("wx"), "qqOpenid", u.getString("qq"),
                "wbOpenid", u.getString("wb")));
    }

    static Object unbind(Req r) {
        JSONObject u = user(r.s("uid"));
        int type = oauthType(r);
        if (u == null || type == 0) {
            return o("status", 0, "msg", "解绑失败");
        }
        if (u.getString(ID_FIELDS[type]).isEmpty()) {
            return o("status", 2, "msg", "未绑定" + PLATFORMS[type]);
        }
        u.put(ID_FIELDS[type], "");
        return o("ret", 1, "status", 1, "msg", "解绑成功");
    }

    // ---- WeChat's own sign-in service (GET sns/...), reached by the app after the WeChat SDK's sign-in ----

    /** The code the WeChat SDK stand-in hands out names the WeChat user who approved: it is their unionid. */
    static Object wechatToken(Req r) {
        String code = r.s("code");
        // Only code, appid and grant_type are checked here. WeChat's own endpoint also requires
        // the app secret, and it rejects a code that was already used or is older than five
        // minutes. This stub accepts any non-empty code, any number of times.
        if (code.isEmpty() || r.s("appid").isEmpty() || !r.s("grant_type").equals("authorization_code")) {
            return o("errcode", 40029, "errmsg", "invalid code");
        }
        // WeChat issues random opaque tokens and an openid unrelated to the unionid. Here every
        // value is derived from the code, so the same code always yields the same access_token.
        // The openid is just the code with an "o_" prefix, which wechatUser depends on.
        return o("access_token", md5("wx-token:" + code), "expires_in", 7200, "refresh_token", md5("wx-refresh:" + code),
                "openid", "o_" + code, "scope", "snsapi_userinfo", "unionid", code);
    }

    static Object wechatUser(Req r) {
        // WeChat checks the token against the ones it issued. This stub instead recovers the
        // unionid from the openid and recomputes the md5 token, so it keeps no token state and a
        // token never expires despite expires_in. Unlike WeChat's userinfo, the reply leaves out
        // province, city, country and privilege, its nickname is built from the unionid, and its
        // headimgurl is always empty.
        String unionid = r.s("openid").startsWith("o_") ? r.s("openid").substring(2) : "";
        if (unionid.isEmpty() || !r.s("access_token").equals(md5("wx-token:" + unionid))) {
            return o("errcode", 40001, "errmsg", "invalid credential");
        }
        return o("openid", r.s("openid"), "nickname", "微信用户" + unionid.substring(Math.max(0, unionid.length() - 4)), "sex", 0,
                "headimgurl", "", "unionid", unionid);
    }

    // ---- profile ----

    static int creditTotal(String uid, String classId) {
        int sum = 0;
        for (JSONObject c : classId == null ? all("credits", "uid", uid) : all("credits", "uid", uid, "class_id", classId)) {
            sum += c.getIntValue("score");
        }
        return sum;
    }

    static Object userInfo(Req r) {
        JSONObject u = user(r.s("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        return ok("data", o("user_name", u.getString("username"), "head_img", u.getString("head_img"),
                "total_score", String.valueOf(creditTotal(u.getString("uid"), null)),
                "mes_count", String.valueOf(all("messages", "uid", u.getString("uid"), "status", "0").size()),
                "zao_yuan", u.getString("zao_yuan"), "act_coupon", u.getString("act_coupon"), "wxUnionid", u.getString("wx"),
                "qqOpenid", u.getString("qq"), "wbOpenid", u.getString("wb"), "realname", u.getString("realname"),
                "gender", u.getString("gender"), "mobile", u.getString("mobile"), "birthyear", u.getString("birthyear"),
                "birthmonth", u.getString("birthmonth"), "birthday", u.getString("birthday"), "province", u.getString("province"),
                "city", u.getString("city"), "residedist", u.getString("residedist"), "address", u.getString("address")));
    }

    static Object updateProfile(Req r) {
        JSONObject u = user(r.s("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (r.has("username")) {
            if (!u.getString("username").startsWith("user_")) {
                return fail("用户名只能修改一次");
            }
            int status = nameStatus(r.s("username"));
            if (status != 1) {
                return fail(status == 0 ? "用户名不合法，请使用4-20个字符的中文、英文、数字或横线" : "用户名已存在");
            }
        }
        if (r.has("mobile")) {
            JSONObject owner = byMobile(r.s("mobile"));
            if (!codeValid(r.s("mobile"), r.s("verifyCode"))) {
                return fail("验证码错误");
            }
            if (owner != null && owner != u) {
                return fail("该手机号已绑定其他账号");
            }
            codes.remove(r.s("mobile"));
        }
        if (r.has("gender") && !r.s("gender").matches("[012]")) {
            return fail("性别不正确");
        }
        for (String key : new String[]{"username", "realname", "gender", "mobile", "birthyear", "birthmonth", "birthday",
                "province", "city", "residedist", "address"}) {
            if (r.has(key)) {
                u.put(key, r.s(key));
            }
        }
        return ok("msg", "修改成功");
    }

    static Object uploadHeadImg(Req r) {
        JSONObject u = user(r.s("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (!r.s("auth_key").equalsIgnoreCase(md5(md5(day(now()) + "YOUR_AUTH_SALT")))) {
            return fail("校验失败");
        }
        byte[] image = r.files.get("file_name");
        if (image == null || image.length == 0) {
            return fail("图片为空");
        }
        String name = r.fileNames.get("file_name").toLowerCase();
        String ext = name.matches(".*\\.(png|gif|jpeg)$") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
        String path = "Uploads/avatar/" + u.getString("uid") + "_" + (uploads.size() + 1) + "." + ext;
        uploads.put(path, image);
        u.put("head_img", path);
        return ok("msg", "上传成功", "data", o("headImgUrl", abs(path)));
    }

    /** leval "0": provinces, "0_p": cities of province p, "0_p_c": districts (0-based indexes). */
    static Object regions(Req r) {
        String[] keys = r.s("leval").split("_");
        try {
            if (!keys[0].equals("0") || keys.length > 3) {
                return fail("地区不存在");
            }
            JSONArray level = list("cities");
            List<String> names = new ArrayList<>();
            if (keys.length >= 2) {
                level = level.getJSONObject(Integer.parseInt(keys[1])).getJSONArray("cities");
            }
            if (keys.length == 3) {
                level = level.getJSONObject(Integer.parseInt(keys[2])).getJSONArray("areas");
                return ok("data", level);
            }
            for (Object item : level) {
                names.add(((JSONObject) item).getString("name"));
            }
            return ok("data", names);
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            return fail("地区不存在");
        }
    }

    static Object teacher(Req r) {
        JSONObject u = user(r.s("uid"));
        JSONObject t = u == null ? null : BackendStub.teacher(u.getString("teacher"));
        if (t == null) {
            return fail("暂无老师信息");
        }
        return ok("data", o("name", t.getString("name"), "head_img", t.getString("head_img"), "qq", t.getString("qq"),
                "moble", t.getString("moble"), "email", t.getString("email")));
    }

    // ---- messages, feedback ----

    static Object messages(Req r) {
        if (user(r.s("uid")) == null) {
            return fail("请先登录");
        }
        List<JSONObject> mine = all("messages", "uid", r.s("uid"));
        sortBy(mine, "time", true);
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject m : mine) {
            data.add(o("gpmid", m.getString("gpmid"), "title", m.getString("title"), "content", m.getString("content"),
                    "dateline", m.getString("time"), "status", m.getString("status"), "type", m.getString("type"),
                    "jump", m.getIntValue("jump"), "viewurl", m.getString("viewurl")));
        }
        return ok("data", data);
    }

    /** type 1 marks read, type 2 deletes; gpmids is {"row":gpmid,...}. */
    static Object dealMessages(Req r) {
        JSONObject ids;
        try {
            ids = JSON.parseObject(r.s("gpmids"));
        } catch (RuntimeException e) {
            ids = null;
        }
        int type = r.i("type", 0);
        if (ids == null || ids.isEmpty() || (type != 1 && type != 2)) {
            return fail("参数错误");
        }
        for (Object gpmid : ids.values()) {
            JSONObject m = find("messages", "uid", r.s("uid"), "gpmid", gpmid);
            if (m != null && type == 1) {
                m.put("status", "1");
            } else if (m != null) {
                list("messages").remove(m);
            }
        }
        return ok("msg", type == 1 ? "已读" : "删除成功");
    }

    static Object feedback(Req r) {
        if (r.s("memo").isEmpty()) {
            return fail("反馈内容不能为空");
        }
        list("feedback").add(o("uid", r.s("uid"), "memo", r.s("memo"), "time", now()));
        return ok("msg", "反馈成功");
    }

    // ---- leave ----

    private static Date parseDay(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static Object addLeave(Req r) {
        JSONObject u = user(r.s("uid"));
        Date start = parseDay(r.s("start_time"));
        Date end = parseDay(r.s("end_time"));
        Date today = parseDay(day(now()));
        if (u == null) {
            return fail("请先登录");
        }
        if (start == null || end == null) {
            return fail("请选择请假时间");
        }
        if (start.before(today)) {
            return fail("开始时间须大于当前时间");
        }
        long days = Math.round((end.getTime() - start.getTime()) / 86400000.0);
        if (days < 0 || days > 14) {
            return fail("结束时间须大于开始时间,且最多请15天");
        }
        if (r.s("rem").isEmpty()) {
            return fail("请输入请假理由");
        }
        for (JSONObject l : all("leaves", "uid", u.getString("uid"))) {
            if (!l.getString("status").equals("3") && !parseDay(l.getString("start_time")).after(end)
                    && !parseDay(l.getString("end_time")).before(start)) {
                return fail("该时间段已请假");
            }
        }
        list("leaves").add(o("id", nextId("leaves", "id"), "uid", u.getString("uid"), "start_time", day(start.getTime() / 1000),
                "end_time", day(end.getTime() / 1000), "rem", r.s("rem"), "status", "1", "time", now()));
        return ok("msg", "请假成功");
    }

    static Object leaveList(Req r) {
        if (user(r.s("uid")) == null) {
            return fail("请先登录");
        }
        List<JSONObject> mine = all("leaves", "uid", r.s("uid"));
        sortBy(mine, "id", true);
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject l : mine) {
            long days = (parseDay(l.getString("end_time")).getTime() - parseDay(l.getString("start_time")).getTime()) / 86400000 + 1;
            data.add(o("id", l.getString("id"), "title", "请假" + days + "天", "start_time", l.getString("start_time").replace('-', '.'),
                    "end_time", l.getString("end_time").replace('-', '.'), "status", l.getString("status"), "rem", l.getString("rem")));
        }
        return ok("data", data);
    }

    static Object endLeave(Req r) {
        JSONObject l = find("leaves", "uid", r.s("uid"), "id", r.s("id"));
        if (l == null || !r.s("updType").equals("end_leave")) {
            return fail("请假记录不存在");
        }
        if (l.getString("status").equals("3")) {
            return fail("已经销假");
        }
        l.put("status", "3");
        if (l.getString("end_time").compareTo(day(now())) > 0) {
            l.put("end_time", l.getString("start_time").compareTo(day(now())) > 0 ? l.getString("start_time") : day(now()));
        }
        return ok("msg", "销假成功");
    }

    // ---- shop page for the WebView ----

    static Object shopPage(Req r) {
        JSONObject u = user(r.s("uid"));
        if (u == null || !r.s("passwd").equals(token(u))
                || !r.s("auth_key").equalsIgnoreCase(md5(md5(day(now()) + "com.valvolor.app")))) {
            return html("登录失效", "<p>登录信息已失效，请重新登录后再试。</p>");
        }
        StringBuilder items = new StringBuilder("<ul>");
        for (Object item : list("shop")) {
            JSONObject p = (JSONObject) item;
            items.append("<li>").append(p.getString("name")).append(" ￥").append(p.getString("price")).append("</li>");
        }
        return html("商城", "<p>" + u.getString("username") + "，欢迎来到商城（" + r.s("link") + "）</p>" + items + "</ul>");
    }
}
