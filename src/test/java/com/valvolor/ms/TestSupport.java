/*
 * Helpers shared by the tests. The static block starts BackendStub before any app class reads
 * ApiUrls.baseUrl, and freshStart clears backend state and app statics between tests. waitUntil
 * runs the main looper while xutils threads finish HTTP calls, and tap and allowClick clear
 * xutils' click filter. start, next and login drive screens the way a user would. Drawable colours
 * are checked with middle and apart, screenshot writes PNGs, and withFailingUrl points one ApiUrls
 * field at a path that isn't served.
 */
package com.valvolor.ms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.valvolor.ms.activity.LoginActivity;
import com.valvolor.ms.backend.BackendStub;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

/** Shared by the tests: the backend stand-in, waiting on the app's threads, logging in through the real screen. */
public final class TestSupport {

    static {
        // Before any app class reads ApiUrls.baseUrl.
        BackendStub.start();
    }

    private TestSupport() {
    }

    /** Fresh backend state and fresh app statics that outlive one test's Application. */
    public static void freshStart() {
        // Answers to an earlier test's requests would otherwise reach this test's screens and bus.
        waitForRequests();
        // Resetting comes after the wait so that no late answer writes into the new state.
        BackendStub.reset();
        try {
            // Screens of earlier tests stay subscribed to the default bus, and xutils keeps the first Application.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With the default instance null, the next EventBus.getDefault builds a new bus with
            // no subscribers from earlier screens.
            bus.set(null, null);
            java.lang.reflect.Field xApp = org.xutils.x.Ext.class.getDeclaredField("app");
            xApp.setAccessible(true);
            // xutils is pointed at this test's Application.
            xApp.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        allowClick();
        // A null userPrefs makes the next read open the prefs of the current Application; an empty
        // userId means logged out, which login waits to see change.
        MyDB.userPrefs = null;
        MyDB.userId = "";
        MyDB.guideShown = false;
        MyDB.classInfo = null;
        MyDB.versionInfo = null;
        // Download state is closed before the rest is cleared, so the next getDb opens against
        // this test's Application.
        resetDownloads();
        com.valvolor.ms.fragment.StudyCenterFragment.wifiUpdateChecked = false;
        MyDB.listsStale = false;
        MyDB.answerCardsBackup = null;
        MyDB.showCardTitle = true;
        MyDB.currentCourseId = null;
        com.valvolor.ms.datahandler.GetUserCardInfo.clearAll();
    }

    /** The download list singleton and the xutils databases it and CourseDao keep open outlive one test's Application. */
    private static void resetDownloads() {
        try {
            java.lang.reflect.Field instance = com.valvolor.ms.download.DownloadManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clearing the singleton makes DownloadManager build a new instance on its next use.
            instance.set(null, null);
            org.xutils.x.getDb(new org.xutils.DbManager.DaoConfig().setDbName("download")).close();
            org.xutils.x.getDb(com.valvolor.ms.util.DbUtil.getDaoConfig()).close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** xutils drops an @Event click within 300 ms of the one before, the last one kept in a static: a new user's first click. */
    public static void allowClick() {
        try {
            java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // A last click time of 0 puts the next click far more than 300 ms after it, so it is
            // never dropped.
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks as a user would, apart from the click before: see allowClick. */
    public static void tap(View view) {
        allowClick();
        view.performClick();
    }

    /** Runs the main looper until the condition holds; the app's HTTP calls finish on other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Fails after 15 seconds instead of hanging the run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs what is posted, then sleeps 20 ms so other threads can post their answers.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass after the condition holds runs whatever was posted together with the
        // answer that met it.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until xutils' request and image pools have nothing queued or running and the main loop has run every answer, with the requests those answers start. */
    public static void waitForRequests() {
        Class<?> images = ReflectionHelpers.loadClass(TestSupport.class.getClassLoader(), "org.xutils.image.ImageLoader");
        ThreadPoolExecutor[] pools = {ReflectionHelpers.<PriorityExecutor>getStaticField(HttpTask.class, "HTTP_EXECUTOR").getThreadPoolExecutor(),
                ReflectionHelpers.<PriorityExecutor>getStaticField(images, "EXECUTOR").getThreadPoolExecutor()};
        for (ThreadPoolExecutor pool : pools) {
            // With every worker started, a new task waits in the queue until a worker takes it.
            pool.prestartAllCoreThreads();
        }
        // Both pools must have nothing running or queued and the main looper must be idle. Answers
        // that start new requests are seen in the pools on a later round, because each round runs
        // the looper.
        waitUntil("requests", () -> Arrays.stream(pools).allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the next started activity of this type, passing over the starts of other screens before it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Starts of other screens from the same activity are taken off the queue and dropped.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            fail("expected " + type.getSimpleName() + " to start");
        }
        // Building with the started intent passes its extras to the new screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Logs in with account and password through LoginActivity and returns when the app holds the uid. */
    public static LoginActivity login(String username, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_layout_name)).setText(username);
        ((EditText) login.findViewById(R.id.login_layout_password)).setText(password);
        allowClick();
        login.findViewById(R.id.login_layout_button).performClick();
        // freshStart sets userId to "", so a non-empty value means the login answer has arrived.
        waitUntil("login of " + username, () -> !MyDB.userId.isEmpty());
        // Cleared again so the caller's first click isn't dropped as too soon after the login
        // button.
        allowClick();
        return login;
    }

    /** Writes a PNG of the activity's window to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // At least 1 by 1, since Bitmap.createBitmap rejects a width or height of zero.
        Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** The colour at the middle of the drawable as drawn. */
    public static int middle(Drawable drawable) {
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Drawing a new drawable from the constant state keeps setBounds from changing the
        // drawable the view shows.
        Drawable copy = drawable.getConstantState().newDrawable();
        copy.setBounds(0, 0, 8, 8);
        copy.draw(new Canvas(bmp));
        // Pixel (4, 4) is the centre of the 8 by 8 bitmap.
        return bmp.getPixel(4, 4);
    }

    /** True when one colour shows on the other: red, green and blue apart by 96 in all. */
    public static boolean apart(int a, int b) {
        // Sums the three channel differences. For example, orange 0xFF8000 against white differs
        // by 0 + 127 + 255 = 382, well above 96.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) >= 96;
    }

    /** Runs the steps with the ApiUrls field on a path the stand-in doesn't serve, then puts the address back. */
    public static void withFailingUrl(String urlField, Runnable steps) {
        try {
            // getField finds only public fields, so urlField must name a public one.
            java.lang.reflect.Field url = ApiUrls.class.getField(urlField);
            Object kept = url.get(null);
            url.set(null, BackendStub.url() + "down");
            try {
                steps.run();
            } finally {
                // Put back in finally, so a failing step can't leave the address broken for later
                // tests.
                url.set(null, kept);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
