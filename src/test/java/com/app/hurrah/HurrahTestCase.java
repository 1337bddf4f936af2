package com.app.hurrah;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.hurrah.utilities.UIUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the backend replacement in-process, waiting for requests, the next screen, screen texts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HurrahTestCase {

    public static final String WORKER = "worker@hurrah.dk";
    public static final String PASSWORD = "secret123";

    @Before
    public void startBackend() {
        // Runs before every test, always on the same port that post() calls.
        Backend.start(Backend.DEFAULT_PORT);
        // the host's part: an installed app is signed
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.app.hurrah").signatures = new Signature[]{new Signature("0a0b")};
    }

    /** idles the main looper until the condition holds, while requests run on their threads */
    public static void waitUntil(BooleanSupplier condition) {
        // 500 rounds of 20 ms sleep plus idling give a timeout of about 10 s.
        for (int i = 0; i < 500; i++) {
            // Idling first lets callbacks that request threads posted run before the condition is
            // checked.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** lets the requests in flight finish: idles until no AsyncTask (Request, ImageDownloader) runs and the main looper is idle */
    public static void settle() {
        // The cast holds because AsyncTask's THREAD_POOL_EXECUTOR is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // It needs 5 quiet rounds in a row (about 100 ms). Unlike waitUntil, it returns without
        // failing after 500 rounds.
        for (int i = 0; i < 500 && quiet < 5; i++) {
            shadowOf(getMainLooper()).idle();
            // Any running task or pending message resets the count.
            quiet = pool.getActiveCount() == 0 && shadowOf(getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** the next screen that {@code from} started, created and resumed as Android would */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // past what the host was asked to open (pickers, permission requests)
        Intent[] intent = new Intent[1];
        // Entries without a component, such as choosers and permission requests, are read and
        // skipped.
        waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** the texts of every visible TextView under root, one a line */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        // A GONE or INVISIBLE view hides its whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** signs the worker in as ActivityLogin does: the user object from user/login, the password, and the prefs */
    public static void signIn(String email, String password, boolean introSeen) {
        String user = post("user/login", "email", email, "password", password);
        // 7 is the length of "data":; the cut ends before the last '}'. For example,
        // {"code":1,"data":{"id":5}} gives {"id":5}. This assumes data is the last member.
        int start = user.indexOf("\"data\":") + 7;
        UIUtils.setSharedPreferencesString(RuntimeEnvironment.getApplication(), "user", user.substring(start, user.lastIndexOf('}')));
        UIUtils.setSharedPreferencesString(RuntimeEnvironment.getApplication(), "password", password);
        UIUtils.setSharedPreferencesBoolean(RuntimeEnvironment.getApplication(), "isLoggedIN", true);
        // introSeen is stored as isFirstTime; true skips the intro.
        UIUtils.setSharedPreferencesBoolean(RuntimeEnvironment.getApplication(), "isFirstTime", introSeen);
    }

    /** a direct call of the backend replacement, to check what a screen stored */
    public static String post(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                // params are name/value pairs, and only the values are URL-encoded. An odd count
                // throws, and the error becomes an AssertionError.
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.DEFAULT_PORT + "/" + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            // On 4xx or 5xx the error body is returned instead of throwing, so a test can check
            // the server's message.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            assertNotNull(in);
            // \A makes the whole body one token; an empty body throws.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** the tags a list of tag rows shows as selected, one a line; no row may show both of its labels */
    public static String selectedTags(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean selected = row.findViewById(R.id.tag_name_selected).getVisibility() == View.VISIBLE;
            // A row showing its selected label must hide the plain one.
            assertTrue("both labels shown", !selected || row.findViewById(R.id.tag_name).getVisibility() != View.VISIBLE);
            if (selected) {
                out.append(((TextView) row.findViewById(R.id.tag_name_selected)).getText()).append('\n');
            }
        }
        return out.toString();
    }

    public static void assertShows(Activity activity, String text) {
        assertTrue(text + " not in:\n" + texts(activity), texts(activity).contains(text));
    }
}
