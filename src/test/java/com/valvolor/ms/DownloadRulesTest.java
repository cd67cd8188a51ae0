/*
 * Tests the rules around lesson downloads. These include the checks that refuse a download, one
 * download at a time with waiting, pausing and resuming, failure and restart, and the manager's
 * sorting, filtering, editing and key handling. The last test covers a folder size sum. Timing is
 * controlled through the backend's class lock. A test holds the lock while its download requests
 * arrive, counts the backend threads blocked on it with awaitBlocked, and releases it to let the
 * requests go on. Setup, lesson lists, row lookup and state reads come from DownloadJobsTest.
 */
package com.valvolor.ms;

import static com.valvolor.ms.DownloadJobsTest.*;
import static com.valvolor.ms.TestSupport.tap;
import static org.junit.Assert.*;

import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvolor.ms.activity.DownloadManagerActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.download.DownloadManager;
import com.valvolor.ms.download.DownloadViewHolder;
import com.valvolor.ms.util.CheckSD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /** The code's checks run in order before anything is requested; each refusal leaves the lesson undownloaded. */
    @Test
    public void refusalsBeforeDownload() {
        loginToMain();
        RecyclerView list = lessons("502");
        // The same control is tapped for every check, so each refusal concerns the one lesson.
        View state = row(list, "さ行・た行").findViewById(R.id.download_state_layout);

        // Network checks come first. No network is refused, then mobile data while wifi-only
        // downloading is on, and then, with that preference off, a warning about mobile charges.
        network(-1);
        tap(state);
        assertEquals("没有网络，请检查网络后再试", dialogText());
        network(ConnectivityManager.TYPE_MOBILE);
        tap(state);
        assertEquals("你开启了只能在WIFI状态中下载，如还需下载，请更改app设置", dialogText());
        // commit rather than apply, so the preference is written before the next tap reads it.
        MyDB.getUserPrefs(list.getContext()).edit().putBoolean("wifidownload", false).commit();
        tap(state);
        assertEquals("你的网络状态非WIFI，可能会产生移动流量费用", dialogText());
        // The warning is answered with its right button; the final state check shows the lesson
        // was still not downloaded.
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).rightButton);

        network(ConnectivityManager.TYPE_WIFI);
        // Storage checks come next. An unmounted card is refused, and then a mounted one with 2^14
        // blocks of 4096 bytes, 64 MB available, is too small.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(state);
        assertEquals("外部存储空间不可用，请检查后再试", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 14, 1 << 14);
        tap(state);
        assertEquals("您的存储空间里没有足够的空间啦。", ShadowToast.getTextOfLatestToast());
        // An always-true wait so pending click handling runs before the state is read; 5 is still
        // the not-downloaded state.
        TestSupport.waitUntil("clicks handled", () -> true);
        assertEquals(5, state("7102"));
    }

    /**
     * One download at a time: the second waits, pausing the first starts the second, and resuming the first continues
     * its file. The backend is held while the lesson files are asked for, so the downloads stay in progress.
     */
    @Test
    public void waitPauseAndResume() throws Exception {
        loginToMain();
        RecyclerView list = lessons("502");
        Map<String, String> names = new HashMap<>();
        names.put("7102", "さ行・た行");
        names.put("7103", "助词は・が");
        // Requests from opening the lesson list finish first, so none of them counts as a blocked
        // backend thread below.
        TestSupport.waitForRequests();
        synchronized (BackendStub.class) {
            tap(row(list, "さ行・た行").findViewById(R.id.download_state_layout));
            tap(row(list, "助词は・が").findViewById(R.id.download_state_layout));
            // With the lock held, both taps send their address requests; this returns once both
            // backend threads answering them are stuck on the lock.
            awaitBlocked(2);
        }
        // The two address requests are answered now, in either order; the file requests that follow must wait.
        awaitBlocked(0);
        String first;
        String second;
        // Locked again so each file request blocks and neither download can finish while the
        // states are inspected.
        synchronized (BackendStub.class) {
            // Worked: one downloading (1) plus one waiting (0) sums to 1. Whichever lesson got its
            // address first is the first.
            TestSupport.waitUntil("one downloading, one waiting", () -> state("7102") + state("7103") == 1);
            first = state("7102") == 1 ? "7102" : "7103";
            second = first.equals("7102") ? "7103" : "7102";
            assertEquals(R.drawable.img_download_loading, icon(row(list, names.get(first))));
            assertEquals(R.drawable.img_download_wait, icon(row(list, names.get(second))));
            // Pausing the running download moves it to 3 and lets the waiting one start at 1; the
            // paused row turns to the stop icon.
            tap(row(list, names.get(first)).findViewById(R.id.download_state_layout));
            TestSupport.waitUntil("first paused, second started", () -> state(first) == 3 && state(second) == 1);
            assertEquals(R.drawable.img_download_stop, icon(row(list, names.get(first))));
        }
        // Once the lock is released, the second download's file request is answered and it
        // finishes.
        TestSupport.waitUntil("second done", () -> state(second) == 2);

        // Half the file came before the pause; resuming asks for the rest only, so those bytes stay as they were.
        String path = videoPath("502", first);
        // The server's bytes for the paused lesson are cut to the first half, 131072 bytes, with
        // the first 16 set to 7 so they differ from what the server sends.
        byte[] whole = lessonFile(first);
        byte[] half = Arrays.copyOf(whole, LESSON_BYTES / 2);
        Arrays.fill(half, 0, 16, (byte) 7);
        // Written as the .tmp partial file that the resume continues from.
        try (FileOutputStream out = new FileOutputStream(path + ".tmp")) {
            out.write(half);
        }
        tap(row(list, names.get(first)).findViewById(R.id.download_state_layout));
        TestSupport.waitUntil("first done", () -> state(first) == 2);
        // The done file must keep the 16 marked bytes, which proves the first half was not fetched
        // again. From byte 16 on it must match the server, so the rest was appended at the right
        // offset.
        byte[] done = Files.readAllBytes(new File(path).toPath());
        assertEquals(LESSON_BYTES, done.length);
        assertArrayEquals(Arrays.copyOf(half, 16), Arrays.copyOf(done, 16));
        assertArrayEquals(Arrays.copyOfRange(whole, 16, LESSON_BYTES), Arrays.copyOfRange(done, 16, LESSON_BYTES));
    }

    /** A fast download reports its progress twice in one millisecond; the row goes on showing the rate. */
    @Test
    public void progressTwiceInOneMillisecond() throws Exception {
        loginToMain();
        RecyclerView list = lessons("502");
        // Earlier list requests finish first so they are not counted as blocked threads.
        TestSupport.waitForRequests();
        // The file request is held at the lock, so the download stays in state 1 with no real
        // progress while the test calls the holder itself.
        synchronized (BackendStub.class) {
            tap(row(list, "さ行・た行").findViewById(R.id.download_state_layout));
            awaitBlocked(1);
        }
        awaitBlocked(0);
        synchronized (BackendStub.class) {
            TestSupport.waitUntil("downloading", () -> state("7102") == 1);
            View row = row(list, "さ行・た行");
            // The row's view holder receives the progress reports. It is called directly with the
            // total and a count that rises by 1 KB per call.
            DownloadViewHolder holder = (DownloadViewHolder) list.getChildViewHolder(row);
            long before;
            long after;
            int kb = 0;
            // Two reports are made back to back until both fall in the same wall-clock
            // millisecond, so at least one pair has zero time between them; the rate text must
            // still end in /s.
            do {
                before = System.currentTimeMillis();
                holder.onLoading(LESSON_BYTES, ++kb * 1024);
                holder.onLoading(LESSON_BYTES, ++kb * 1024);
                after = System.currentTimeMillis();
            } while (before != after);
            assertTrue(text(row, R.id.course_size_tv).endsWith("/s"));
        }
        // After the lock is released, the real download completes.
        TestSupport.waitUntil("done", () -> state("7102") == 2);
    }

    /** A download that cannot be written ends in the error state; clicking it again starts it over. */
    @Test
    public void failedDownloadRestarts() throws Exception {
        loginToMain();
        RecyclerView list = lessons("502");
        // The class folder must exist and be empty for delete to succeed. A plain file of the same
        // name in its place means the video cannot be written.
        File classDir = new File(videoPath("502", "7102")).getParentFile();
        assertTrue(classDir.delete() && classDir.createNewFile());
        tap(row(list, "さ行・た行").findViewById(R.id.download_state_layout));
        // 4 is the failed state, shown with the stop icon.
        TestSupport.waitUntil("error", () -> state("7102") == 4);
        assertEquals(R.drawable.img_download_stop, icon(row(list, "さ行・た行")));
        // With the folder restored, a second tap starts again and yields the full file.
        assertTrue(classDir.delete() && classDir.mkdirs());
        tap(row(list, "さ行・た行").findViewById(R.id.download_state_layout));
        TestSupport.waitUntil("done", () -> state("7102") == 2);
        assertEquals(LESSON_BYTES, new File(videoPath("502", "7102")).length());
    }

    /** The manager groups by class with a tag a step, lists one step, all again, and by time either way; free space. */
    @Test
    public void filterByClassAndStep() {
        loginToMain();
        // Three downloads over two classes: 7001 from class 501 first, then 7102 and 7103 from
        // class 502.
        RecyclerView list = lessons("501");
        download(list, "第1课 初次见面", "7001");
        list = lessons("502");
        download(list, "さ行・た行", "7102");
        download(list, "助词は・が", "7103");
        // 2^18 blocks of 4096 bytes are 1 GB available of the 4 GB total, so the manager shows
        // 1.00G free and 75 as the used share, 3 of 4 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        DownloadManagerActivity manager = TestSupport.start(DownloadManagerActivity.class);
        assertEquals("剩余空间：1.00G", ((TextView) manager.findViewById(R.id.space_text)).getText().toString());
        assertEquals(75, ((ProgressBar) manager.findViewById(R.id.space_progressbar)).getProgress());
        RecyclerView rows = layout(manager.findViewById(R.id.download_list));
        // Newest first by default; the time-sort button reverses the list to oldest first.
        assertEquals(Arrays.asList("助词は・が", "さ行・た行", "第1课 初次见面"), names(rows));
        tap(manager.findViewById(R.id.sort_by_time_button));
        assertEquals(Arrays.asList("第1课 初次见面", "さ行・た行", "助词は・が"), names(layout(rows)));

        tap(manager.findViewById(R.id.filter_button));
        // The filter panel has three rows; the third, tapped at the end, brings back all three
        // downloads.
        RecyclerView dirs = layout(manager.findViewById(R.id.dir_list));
        assertEquals(3, dirs.getChildCount());
        View recorded = classRow(dirs, "日语入门录播课");
        ViewGroup tags = recorded.findViewById(R.id.tag_layout);
        // One tag a step, in the order of the list (newest first).
        assertEquals(2, tags.getChildCount());
        assertEquals("基础语法", ((TextView) tags.getChildAt(0)).getText().toString());
        // Tapping the first tag leaves only the newest lesson, the one in that step.
        tap(tags.getChildAt(0));
        assertEquals(Arrays.asList("助词は・が"), names(layout(rows)));

        tap(manager.findViewById(R.id.filter_button));
        tap(layout(dirs).getChildAt(2));
        assertEquals(3, layout(rows).getChildCount());
    }

    /** A class whose downloads lie between another's in time still lists every step of them. */
    @Test
    public void interleavedClassKeepsAllItsSteps() {
        loginToMain();
        // The download order 502, 501, 502 puts the other class's download between the two of
        // class 502.
        download(lessons("502"), "さ行・た行", "7102");
        download(lessons("501"), "第1课 初次见面", "7001");
        download(lessons("502"), "助词は・が", "7103");
        DownloadManagerActivity manager = TestSupport.start(DownloadManagerActivity.class);
        tap(manager.findViewById(R.id.filter_button));
        ViewGroup tags = classRow(layout(manager.findViewById(R.id.dir_list)), "日语入门录播课").findViewById(R.id.tag_layout);
        // Both steps of class 502 must still be tagged, with the older one second.
        assertEquals(2, tags.getChildCount());
        assertEquals("五十音", ((TextView) tags.getChildAt(1)).getText().toString());
    }

    /** Only back leaves edit mode or the screen; a row deleted by a long press in edit mode stays gone. */
    @Test
    public void otherKeysStayAndLongPressDeleteLasts() {
        loginToMain();
        RecyclerView list = lessons("502");
        download(list, "さ行・た行", "7102");
        download(list, "助词は・が", "7103");
        DownloadManagerActivity manager = TestSupport.start(DownloadManagerActivity.class);
        RecyclerView rows = layout(manager.findViewById(R.id.download_list));
        TextView title = manager.findViewById(R.id.actionbar_second_title);
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Enters edit mode; a volume key must leave the screen in edit mode.
        tap(manager.findViewById(R.id.actionbar_second_right));
        manager.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
        assertEquals("编辑", title.getText().toString());
        // A long press on the newest row in edit mode, confirmed with the right button, deletes
        // it. Back then leaves edit mode, and the row must not come back.
        layout(rows).getChildAt(0).performLongClick();
        tap(((MsgDialog) ShadowDialog.getLatestDialog()).rightButton);
        manager.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("下载管理", title.getText().toString());
        assertEquals(Arrays.asList("さ行・た行"), names(layout(rows)));
        // Outside edit mode a volume key does nothing, while back finishes the screen.
        manager.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
        assertFalse(manager.isFinishing());
        manager.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(manager.isFinishing());
    }

    /** A download started with no row to report to still runs; the manager passes over a download without its lesson. */
    @Test
    public void downloadWithoutRowOrLesson() throws Exception {
        loginToMain();
        download(lessons("502"), "さ行・た行", "7102");
        // Started on the manager directly with null as the last argument, so no row receives its
        // reports; it must still finish and write the full file.
        DownloadManager.getInstance().start(BackendStub.url() + "video/lesson_7103.mp4", "7103", "助词は・が",
                videoPath("502", "7103"), true, null);
        TestSupport.waitUntil("download without a row", () -> state("7103") == 2);
        assertEquals(LESSON_BYTES, new File(videoPath("502", "7103")).length());
        DownloadManagerActivity manager = TestSupport.start(DownloadManagerActivity.class);
        assertEquals(Arrays.asList("さ行・た行"), names(layout(manager.findViewById(R.id.download_list))));
    }

    /** Summing a folder's file sizes leaves none of its files open. */
    @Test
    public void folderSizeClosesItsFiles() throws Exception {
        // 300 plus 200 bytes, one of them in a subfolder, so the sum must recurse to give 500.
        File dir = new File(TestSupport.app().getFilesDir(), "sizes");
        assertTrue(new File(dir, "sub").mkdirs());
        Files.write(new File(dir, "a").toPath(), new byte[300]);
        Files.write(new File(dir, "sub/b").toPath(), new byte[200]);
        assertEquals(500, CheckSD.getFilesSize(dir));
        // Each entry in /proc/self/fd links to a file the process has open; none may lie inside
        // the summed folder.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            String target = fd.getCanonicalPath();
            assertFalse(target, target.startsWith(dir.getCanonicalPath()));
        }
    }

    // ---- helpers ----

    private static String dialogText() {
        // Text of the newest dialog, which must be a MsgDialog or the cast fails.
        return ((MsgDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString();
    }

    private static List<String> names(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Names in child order; callers lay the list out first so the children are current.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(text(rows.getChildAt(i), R.id.course_name_text));
        }
        return out;
    }

    private static View classRow(RecyclerView dirs, String className) {
        // Children without a class name view are passed over; no match fails with the missing
        // class.
        for (int i = 0; i < dirs.getChildCount(); i++) {
            TextView name = dirs.getChildAt(i).findViewById(R.id.class_name_text);
            if (name != null && className.equals(name.getText().toString())) {
                return dirs.getChildAt(i);
            }
        }
        throw new AssertionError("no class " + className);
    }

    private static byte[] lessonFile(String lessonId) throws Exception {
        // Fetches the lesson file straight from the backend, giving the reference bytes a finished
        // download must match.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendStub.url() + "video/lesson_" + lessonId + ".mp4").openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Waits, without running the main looper, until this many backend threads wait for its lock to answer a POST. */
    private static void awaitBlocked(int count) throws InterruptedException {
        // Polls every 10 ms for up to 10 s; a timeout fails with the count last seen.
        long end = System.currentTimeMillis() + 10000;
        while (blocked() != count) {
            assertTrue("backend threads waiting: " + blocked(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static int blocked() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] at = t.getStackTrace();
            // A thread counts when it has the backend's thread name, is BLOCKED on a monitor, and
            // has handle at the top of its stack, that is, it is stuck entering the backend's
            // locked request handling.
            n += t.getName().equals("backend-stand-in") && t.getState() == Thread.State.BLOCKED && at.length > 0
                    && at[0].getMethodName().equals("handle") ? 1 : 0;
        }
        return n;
    }
}
