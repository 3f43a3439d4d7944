package com.dalrera.dt;

import javax.imageio.ImageIO;
import java.util.Map;
import java.util.HashMap;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import android.provider.MediaStore;
import android.os.Bundle;
import android.net.Uri;
import android.database.Cursor;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.ContentProvider;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.comm.handler.ExceptionHandler;
import com.dalrera.dt.activity.LoginActivity;
import com.dalrera.dt.activity.MainActivity;
import com.dalrera.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: one server stand-in for the run, the app pointed at it, and waiting on the app. */
public abstract class AppTestSupport {
    protected static final StandInServer server = startServer();

    private static StandInServer startServer() {
        try {
            StandInServer server = new StandInServer(0);
            server.start();
            System.setProperty("dt.server", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each Robolectric sandbox (one per test configuration) has its own server; the app classes it loads read this one's address. */
    @Before
    public void resetServer() {
        server.reset();
        System.setProperty("dt.server", server.url());
    }

    /** Lets answers still on their way (HTTP, pictures) land while this test's app is up, not in the next test's start. */
    @After
    public void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor("answers in flight", () -> System.currentTimeMillis() > end);
    }

    /**
     * A device starts the app once a process; Robolectric starts it again for each test in one JVM,
     * where the crash handler (made once a process) would still hold the first test's application:
     * make it again for this test's start.
     */
    @Before
    public void crashHandlerOfThisStart() throws Exception {
        java.lang.reflect.Field instance = ExceptionHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        ExceptionHandler.getInstance(RuntimeEnvironment.getApplication()).init();
    }

    /**
     * Runs the main looper, its clock kept with real time, until the condition holds (the app's HTTP
     * answers arrive on it). A few tasks at a time: a scroller posts itself again at the same instant
     * until its time has passed.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                    looper.runOneTask();
                }
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity, checks its class and starts it as Android would. */
    public static <T extends Activity> T follow(Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A tap: a view that is not clickable or enabled ignores it, as on a device. */
    public static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("view " + id, view);
        if (view.isClickable() && view.isEnabled()) {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in by phone and SMS code through the login screen, as a user does; returns the screen it left. */
    public static LoginActivity logIn(String tel) {
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.login_user_tel)).setText(tel);
        click(root, R.id.login_code_button);
        waitFor("SMS code to " + tel, () -> server.lastCode(tel) != null);
        ((TextView) root.findViewById(R.id.login_user_code)).setText(server.lastCode(tel));
        click(root, R.id.login_sign_button);
        waitFor("login", login::isFinishing);
        return login;
    }

    /** Logged in by phone and code, on the main screen the login opens. */
    public static MainActivity mainAs(String tel) {
        logIn(tel);
        MainActivity main = follow(MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** How often the app called a server method. */
    public static long calls(String method) {
        return server.log.stream().filter(line -> line.startsWith("call " + method + " ")).count();
    }

    /** A small real JPEG, as a camera or the album gives it. */
    public static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            image.setRGB(x, x % 30, 0x3366cc);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The device's media store as an app targeting API 25 sees it: a camera's file:// output is scanned into a
     * media row (whose Uri the camera gets), and a row the app inserts keeps the file path it names. Robolectric's
     * own store refuses those paths, as Android does for apps targeting API 30 and up.
     */
    public static class MediaRows extends ContentProvider {
        final Map<Uri, String> paths = new HashMap<>();

        /** The file behind a media row, where the "camera" writes. */
        public File file(Uri row) {
            return new File(paths.get(row));
        }

        private Uri row(String path) {
            Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() + 1);
            paths.put(row, path);
            return row;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, row(arg));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return row(values.getAsString(MediaStore.Images.Media.DATA));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Puts the media store stand-in in place of the device's. */
    public static MediaRows mediaStore() {
        return Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }
}
