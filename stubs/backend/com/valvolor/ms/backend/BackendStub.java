// Stand-in for the app's unreachable backend: an HTTP server on 127.0.0.1 keeping real state seeded from backend-seed.json.
package com.valvolor.ms.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Tests call start() before the app's ApiUrls class loads (it reads System property "ms.baseUrl"), lastCode(mobile) for
 * the SMS codes it "sent", reset() to go back to the seed, and state() to read or change the live data.
 */
public class BackendStub {

    static JSONObject db;
    /** mobile -> {code, type, at}: the codes the SMS gateway stand-in sent. */
    static final Map<String, JSONObject> codes = new HashMap<>();
    /** Uploaded avatars by path. */
    static final Map<String, byte[]> uploads = new HashMap<>();
    private static final Map<String, byte[]> generated = new HashMap<>();
    private static HttpServer server;
    private static String base;
    private static byte[] placeholderPng;

    /** Starts the one server of this JVM on a free port (once) and returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            listen(0);
        }
        return base;
    }

    public static String url() {
        return base;
    }

    /** Drops all changes and codes and reloads the seed, with its times counted from now. */
    public static synchronized void reset() {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend-seed.json")) {
            db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            placeholderPng = BackendStub.class.getResourceAsStream("/backend-placeholder.png").readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        codes.clear();
        uploads.clear();
        long t0 = now() / 60 * 60;
        for (String list : new String[]{"checkins", "credits", "bookRecords", "messages"}) {
            for (JSONObject item : all(list)) {
                item.put("time", t0 + item.getLongValue("at") * 60);
            }
        }
        for (String list : new String[]{"lessons", "bookables"}) {
            for (JSONObject item : all(list)) {
                if (item.containsKey("start")) {
                    item.put("start_date", t0 + item.getLongValue("start") * 60);
                    item.put("end_date", item.getLongValue("start_date") + item.getLongValue("minutes") * 60);
                }
            }
        }
        for (JSONObject c : all("classes")) {
            c.put("createTime", t0 + c.getLongValue("created") * 60);
            c.put("start_time", t0 + c.getLongValue("start") * 60);
            c.put("end_time", t0 + c.getLongValue("end") * 60);
        }
        for (JSONObject u : all("users")) {
            for (Object card : u.getJSONObject("cards").values()) {
                long end = ((JSONObject) card).getLongValue("end");
                ((JSONObject) card).put("end_time", end == 0 ? 0 : t0 + end * 60);
            }
        }
        for (JSONObject l : all("leaves")) {
            l.put("start_time", day(now() + l.getLongValue("start") * 86400));
            l.put("end_time", day(now() + l.getLongValue("end") * 86400));
        }
        JSONObject v = db.getJSONObject("version");
        v.put("update_time", t0 + v.getLongValue("at") * 60);
    }

    /** The last code sent to this mobile, or null. */
    public static synchronized String lastCode(String mobile) {
        JSONObject c = codes.get(mobile);
        return c == null ? null : c.getString("code");
    }

    /** The live state (users, classes, lessons, bookables, papers, answers, ...); lock on BackendStub.class to change it. */
    public static synchronized JSONObject state() {
        return db;
    }

    public static void main(String[] args) throws InterruptedException {
        listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening at " + base);
        Thread.currentThread().join();
    }

    private static void listen(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", BackendStub::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, so its dispatcher thread is a daemon too and does not keep the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("ms.baseUrl", base);
        System.setProperty("ms.wechatApiUrl", base);
        reset();
    }

    // ---- HTTP ----

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String s(String key) {
            String v = p.get(key);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean has(String key) {
            return p.containsKey(key);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (ex.getRequestMethod().equals("POST") || path.startsWith("sns/")) {
                Req r = parse(ex);
                Object out;
                synchronized (BackendStub.class) {
                    out = route(path, r);
                }
                if (out == null) {
                    send(ex, 404, "application/json; charset=utf-8", fail("接口不存在").toJSONString().getBytes(StandardCharsets.UTF_8));
                } else if (out instanceof String) {
                    send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                serveFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Object route(String path, Req r) {
        switch (path) {
            case "Api/AppCommon/getVersionInfo": return AccountApi.version(r);
            case "Api/AppCommon/userLogout": return AccountApi.logout(r);
            case "Api/AppCommon/testUserCheck": return AccountApi.testUserCheck(r);
            case "Api/AppNetschool/get_yanzhengma": return AccountApi.sendCode(r);
            case "Api/AppNetschool/check_yanzhengma": return AccountApi.checkCode(r);
            case "Api/AppNetschool/userLogin": return AccountApi.login(r);
            case "Api/AppNetschool/userLogin_yzm": return AccountApi.loginByCode(r);
            case "Api/AppNetschool/loginByOAuth": return AccountApi.loginByOAuth(r);
            case "Api/AppNetschool/userNameCheck": return AccountApi.nameCheck(r);
            case "Api/AppNetschool/appRegister": return AccountApi.register(r);
            case "Api/AppNetschool/upuserpass": return AccountApi.resetPassword(r);
            case "Api/AppNetschool/bundling": return AccountApi.bind(r);
            case "Api/AppNetschool/bundlingCancel": return AccountApi.unbind(r);
            case "sns/oauth2/access_token": return AccountApi.wechatToken(r);
            case "sns/userinfo": return AccountApi.wechatUser(r);
            case "Api/AppNetschool/getUserInfo": return AccountApi.userInfo(r);
            case "Api/AppNetschool/userProfileUpdate": return AccountApi.updateProfile(r);
            case "Api/AppYuFaKu/uploadHeadImg": return AccountApi.uploadHeadImg(r);
            case "Api/AppNetschool/addressResc": return AccountApi.regions(r);
            case "Api/AppNetschool/getMyTeacherInfo": return AccountApi.teacher(r);
            case "Api/AppNetschool/mesCenter": return AccountApi.messages(r);
            case "Api/AppNetschool/dealMessage": return AccountApi.dealMessages(r);
            case "Api/AppNetschool/myClass/type/feedAdd": return AccountApi.feedback(r);
            case "Api/AppNetschool/myClass/type/addLeave": return AccountApi.addLeave(r);
            case "Api/AppNetschool/myClass/type/leaveList": return AccountApi.leaveList(r);
            case "Api/AppNetschool/myClass/type/updLeave": return AccountApi.endLeave(r);
            case "Api/AppNetschool/appStatus2Wap": return AccountApi.shopPage(r);
            case "Api/AppNetschool/userCoursesAlive": return ClassApi.coursesAlive(r);
            case "Api/AppNetschool/majorCoursesList": return ClassApi.myClasses(r);
            case "Api/AppNetschool/listTiyanClass": return ClassApi.trialClasses(r);
            case "Api/AppNetschool/myClass/type/lastLesson": return ClassApi.lastLessons(r);
            case "Api/AppNetschool/getClassInfo": return ClassApi.classInfo(r);
            case "Api/AppNetschool/get_class_view": return ClassApi.classView(r);
            case "Api/AppNetschool/getLessonVideo": return ClassApi.lessonVideo(r);
            case "Api/AppNetschoolV2/loadWeekCourses": return ClassApi.week(r);
            case "Api/AppNetschoolV2/taskMonthInfo": return ClassApi.month(r);
            case "Api/AppNetschoolV2/permitReport": return ClassApi.permitReport(r);
            case "Api/AppNetschoolV2/classReportNew": return ClassApi.report(r);
            case "Api/AppNetschool/learningReport": return ClassApi.learningReport(r);
            case "Api/AppNetschool/recordListData": return ClassApi.creditRecords(r);
            case "Api/AppNetschool/surplusValue": return BookingApi.cards(r);
            case "Api/AppNetschool/bookingCoursesList": return BookingApi.lessons(r);
            case "Api/AppNetschool/submitReservation": return BookingApi.book(r);
            case "Api/AppNetschool/unSubmitReservation": return BookingApi.cancel(r);
            case "Api/AppNetschool/recordDetailsList": return BookingApi.records(r);
            case "Api/AppNetschool/get_test_one_topic": return QuizApi.paper(r);
            case "Api/AppNetschool/postunit_test": return QuizApi.submit(r);
            case "Api/AppNetschool/reDoTest": return QuizApi.redo(r);
            case "Api/AppNetschool/continueView": return QuizApi.continueIndex(r);
            case "Api/AppNetschool/stageError": return QuizApi.stageErrors(r);
            case "Api/AppNetschool/Myerror": return QuizApi.lessonErrors(r);
            case "Api/AppNetschool/delMyError": return QuizApi.deleteError(r);
            default: return null;
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, r);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int semi = boundary.indexOf(';');
            parseMultipart(body, ("--" + (semi < 0 ? boundary : boundary.substring(0, semi)).trim()).getBytes(StandardCharsets.ISO_8859_1), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static void parseForm(String form, Req r) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            r.p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, byte[] boundary, Req r) {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null && fileName != null) {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String piece : head.split("[;\r\n]")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] find, int from) {
        outer:
        for (int i = from; i <= data.length - find.length; i++) {
            for (int j = 0; j < find.length; j++) {
                if (data[i + j] != find[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    // ---- plain GETs: images, lesson videos, audio, the APK, web pages ----

    private static void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        String type = "application/octet-stream";
        synchronized (BackendStub.class) {
            if (uploads.containsKey(path)) {
                data = uploads.get(path);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.matches("(Uploads|img|Public/images)/.+\\.(png|jpg|jpeg|gif)")) {
                data = placeholderPng;
                type = "image/png";
            } else if (path.matches("video/lesson_\\w+\\.mp4")) {
                JSONObject lesson = find("lessons", "lesson_id", path.substring(13, path.length() - 4));
                if (lesson != null && lesson.getBooleanValue("video")) {
                    data = generated(path, 262144, "\0\0\0\u0018ftypmp42\0\0\0\0mp42isom");
                    type = "video/mp4";
                }
            } else if (path.matches("media/.+\\.mp3")) {
                data = silentMp3();
                type = "audio/mpeg";
            } else if (path.matches("app/.+\\.apk")) {
                data = generated(path, 131072, "PK\u0003\u0004");
                type = "application/vnd.android.package-archive";
            } else {
                JSONObject page = db.getJSONObject("pages").getJSONObject(path.substring(path.lastIndexOf('/') + 1));
                if (page != null) {
                    data = html(page.getString("title"), "<p>" + page.getString("body") + "</p>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                }
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, ex.getRequestMethod().equals("HEAD") ? new byte[0] : data);
            return;
        }
        String[] se = range.substring(6).split("-", -1);
        long from = se[0].isEmpty() ? data.length - Long.parseLong(se[1]) : Long.parseLong(se[0]);
        long to = se[0].isEmpty() || se[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(se[1]), data.length - 1);
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    /** Fixed bytes for one path: a short header, then a reproducible noise, so resumed downloads join up. */
    private static byte[] generated(String path, int size, String header) {
        return generated.computeIfAbsent(path, k -> {
            byte[] b = new byte[size];
            byte[] h = header.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(h, 0, b, 0, h.length);
            long x = k.hashCode();
            for (int i = h.length; i < size; i++) {
                x = x * 6364136223846793005L + 1442695040888963407L;
                b[i] = (byte) (x >>> 56);
            }
            return b;
        });
    }

    /** About a second of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono). */
    private static byte[] silentMp3() {
        return generated.computeIfAbsent("media.mp3", k -> {
            byte[] b = new byte[417 * 40];
            for (int i = 0; i < b.length; i += 417) {
                b[i] = (byte) 0xFF;
                b[i + 1] = (byte) 0xFB;
                b[i + 2] = (byte) 0x90;
                b[i + 3] = (byte) 0xC4;
            }
            return b;
        });
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    // ---- helpers shared by the areas ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    static JSONObject ok(Object... kv) {
        JSONObject j = o("ret", 1);
        j.putAll(o(kv));
        return j;
    }

    static JSONObject fail(String msg) {
        return o("ret", 0, "msg", msg);
    }

    /** The objects of a top-level list whose fields equal the given key/value pairs. */
    static List<JSONObject> all(String list, Object... kv) {
        List<JSONObject> out = new ArrayList<>();
        for (Object item : db.getJSONArray(list)) {
            JSONObject j = (JSONObject) item;
            boolean match = true;
            for (int i = 0; i < kv.length; i += 2) {
                match &= String.valueOf(kv[i + 1]).equals(j.getString((String) kv[i]));
            }
            if (match) {
                out.add(j);
            }
        }
        return out;
    }

    static JSONObject find(String list, Object... kv) {
        List<JSONObject> found = all(list, kv);
        return found.isEmpty() ? null : found.get(0);
    }

    static JSONArray list(String name) {
        return db.getJSONArray(name);
    }

    static JSONObject user(String uid) {
        return uid.isEmpty() ? null : find("users", "uid", uid);
    }

    static JSONObject teacher(String key) {
        return key == null || key.isEmpty() ? null : db.getJSONObject("teachers").getJSONObject(key);
    }

    static String abs(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    static int pct(int part, int whole) {
        return whole == 0 ? 0 : part * 100 / whole;
    }

    static String day(long epoch) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(epoch * 1000));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Next free numeric id in a list. */
    static String nextId(String list, String key) {
        long max = 0;
        for (Object item : list(list)) {
            max = Math.max(max, ((JSONObject) item).getLongValue(key));
        }
        return String.valueOf(max + 1);
    }

    /** Stable; descending puts the later added of equal items first. */
    static void sortBy(List<JSONObject> items, String key, boolean descending) {
        Comparator<JSONObject> c = Comparator.comparingLong(j -> j.getLongValue(key));
        if (descending) {
            Collections.reverse(items);
        }
        items.sort(descending ? c.reversed() : c);
    }

    /** Items of one page (1-based) and whether more follow. */
    static Object[] page(List<JSONObject> items, int page, int size) {
        int from = Math.min(Math.max(page - 1, 0) * size, items.size());
        int to = Math.min(from + size, items.size());
        return new Object[]{new ArrayList<>(items.subList(from, to)), to < items.size()};
    }
}
