package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sone.stub.StubServer;

/** Runs the app in Robolectric against the server stand-in, started anew on its shipped records for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * This is static because start() and follow() are static. It is cleared after every test.
     */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();
    private StubServer mServer;
    private PrintStream mOut;
    private final ByteArrayOutputStream mLog = new ByteArrayOutputStream();

    @Before
    public void startServer() throws IOException {
        // keeps what the stand-in logs ("POST method json") for sent()
        mOut = System.out;
        // Every write goes to mLog. Only println(String) is also echoed to the real console, and
        // it is the call sent() and smsCode() read back.
        System.setOut(new PrintStream(mLog, true, StandardCharsets.UTF_8) {
            @Override
            public void println(String x) {
                super.println(x);
                mOut.println(x);
            }
        });
        // Port 9080 must match the one in publish()'s download URL.
        mServer = StubServer.start(Paths.get("stubs/server/data"), 9080);
    }

    /** Stops the server and destroys the screens of this test (some unregister static listeners then). */
    @After
    public void stopServer() {
        mServer.stop();
        System.setOut(mOut);
        // These payment flags are static and would otherwise carry a paid state into the next
        // test.
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
        for (ActivityController<?> c : sOpened) {
            try {
                // An activity that the app already finished or destroyed throws here, and it is
                // skipped.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        sOpened.clear();
    }

    /** Forces the server's answer to a method, for this test only (null: the method runs again). */
    protected void answer(String method, String json) {
        mServer.force(method, json);
    }

    /** Forces an answer with the given header code and message and the given body. */
    protected void answer(String method, int code, String msg, String body) {
        // msg is put into the JSON unescaped, so it must hold no quote or backslash.
        answer(method, "{\"header\":{\"token\":\"t\",\"code\":" + code + ",\"msg\":\"" + msg + "\"},\"body\":" + body + "}");
    }

    /** The stand-in's record {@code id} of {@code table}, to change as the server's staff would (an audit, a flag). */
    protected JsonObject record(String table, String id) {
        return mServer.record(table, id);
    }

    /** The stand-in's records of {@code table}. */
    protected List<JsonObject> table(String table) {
        return mServer.table(table);
    }

    /** The server publishes version 1.1 of the app (updateFlag "1": a forced update). */
    protected void publish(String content, String updateFlag) {
        set(table("versions").get(0), "verNo", "1.1", "verCode", 2, "content", content, "updateFlag", updateFlag,
                "localUrl", "http://api.example:9080/download/sone-1.1.apk");
    }

    /** The stand-in's record of the user that login() logs in as. */
    protected JsonObject me() {
        return record("users", "1001");
    }

    /** Sets fields of a stand-in record: key, value (a JSON value each: "1", 1, true, new String[] {"11"}), ... */
    protected static void set(JsonObject record, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            // add() replaces a key that is already there. A string "1" and the number 1 become
            // different JSON values.
            record.add((String) keyValues[i], new Gson().toJsonTree(keyValues[i + 1]));
        }
    }

    /** The JSON the app last POSTed to {@code method}, or null. */
    protected String sent(String method) {
        String last = null;
        for (String line : new String(mLog.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("POST " + method + " ")) {
                // This skips "POST ", the method and one space. For "POST user/login {...}" that
                // is 5 + 10 + 1 = 16 characters, leaving the JSON.
                last = line.substring(method.length() + 6);
            }
        }
        return last;
    }

    /** The SMS code that the stand-in last sent to {@code phone} (it logs "SMS to phone: 验证码 code"). */
    protected String smsCode(String phone) {
        String log = new String(mLog.toByteArray(), StandardCharsets.UTF_8);
        int at = log.lastIndexOf("SMS to " + phone + ": 验证码 ");
        assertTrue("no SMS to " + phone, at >= 0);
        int from = at + ("SMS to " + phone + ": 验证码 ").length();
        // The code is taken as exactly 6 characters after the prefix.
        return log.substring(from, from + 6);
    }

    /** Lets the main looper and the app's worker threads (requests, downloads) run until things are quiet. */
    protected static void settle() {
        int quiet = 0;
        // There are at least 15 rounds and at most 300. Each round moves the main looper 200 ms
        // ahead and sleeps 30 ms, and the loop stops after 3 quiet checks in a row once the
        // minimum is met.
        for (int i = 0; i < 300 && (i < 15 || quiet < 3); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // When interrupted, the loop returns without the final idle.
                return;
            }
            // A single busy check sets the quiet count back to 0.
            quiet = appThreadRunning() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean appThreadRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() != Thread.currentThread()) {
                for (StackTraceElement el : e.getValue()) {
                    // Any other thread with an app or androidquery frame on its stack counts as
                    // busy, even when it is only waiting.
                    if (el.getClassName().startsWith("com.taldatec.sone.") || el.getClassName().startsWith("com.androidquery.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Builds {@code cls} with {@code intent} (may be null), sets it up and lets it load. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // The controller is recorded before setup, so an activity whose setup throws is still torn
        // down after the test.
        sOpened.add(c);
        c.setup();
        settle();
        return c.get();
    }

    /** The controller of an activity that {@link #start} built, to pause, resume or destroy it. */
    protected static ActivityController<?> controller(Activity a) {
        for (ActivityController<?> c : sOpened) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new AssertionError(a + " was not started here");
    }

    /** Starts the activity that {@code from} started (settling first if it has started none yet), as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        // If an intent is already waiting, it is taken without settling, so its start is not
        // delayed by other work.
        if (shadowOf(from).peekNextStartedActivity() == null) {
            settle();
        }
        Intent intent = started(from);
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity: " + screen(from));
        }
        try {
            // Only an explicit intent works here, because an implicit one has no component to
            // load.
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands {@code child}'s result to {@code parent}, as when the child finishes. */
    protected static void back(Activity parent, Activity child) {
        // Robolectric does not deliver results between activities itself.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** The next intent that {@code from} started (and takes it), or null. */
    protected static Intent started(Activity from) {
        // This removes the intent, so a second call returns the following one or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Start, auto-login with no saved account, and the login screen logging in: MainActivity. */
    protected static MainActivity login() {
        return login(follow(start(SplashActivity.class, null)));
    }

    /** The login screen logging in as 13800138000/abc123: MainActivity. */
    protected static MainActivity login(LoginActivity login) {
        type(login, R.id.etPhone_activity_login, "13800138000");
        type(login, R.id.etPwd_activity_login, "abc123");
        tap(login, R.id.btnLogin_activity_login);
        return follow(login);
    }

    /** Logs in and opens the row {@code id} of the "My" page. */
    protected static <T extends Activity> T myRow(int id) {
        MainActivity main = login();
        tap(main, R.id.rBtnMy_activity_main);
        tap(main, id);
        return follow(main);
    }

    /** The text of the last toast shown (SToast or plain). */
    protected static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View v = ShadowToast.getLatestToast().getView();
        // An SToast has its own view, read through tvMsg_stoast_layout. A toast without a view
        // gives its plain text.
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.tvMsg_stoast_layout)).getText().toString();
    }

    /**
     * Unlike tap(), this does not settle. Typing starts no work of its own.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void tap(View v) {
        v.performClick();
        settle();
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Taps row {@code position} of the list or grid {@code id} (XListView has a header row at 0). */
    protected static void item(Activity a, int id, int position) {
        item((AdapterView<?>) a.findViewById(id), position);
    }

    protected static void item(AdapterView<?> v, int position) {
        // Child indexes count from the first visible row. A row that is not laid out is clicked
        // with a null view.
        v.performItemClick(v.getChildAt(position - v.getFirstVisiblePosition()), position, v.getItemIdAtPosition(position));
        settle();
    }

    /** Taps banner {@code i} of the home page. */
    protected static void banner(MainActivity main, int i) {
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewPageAdv_fragment_home);
        // The page is set without smooth scrolling so one idle lays it out at once.
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < pager.getChildCount(); c++) {
            // Pages sit side by side, so page i starts at i times the width. With a width of 1080,
            // page 2 starts at 2160.
            if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) {
                pager.getChildAt(c).performClick();
            }
        }
        settle();
    }

    /** The row of {@code list} (a direct child) with a text containing {@code text}. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new StringBuilder()).indexOf(text) >= 0) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Clicks the first shown view whose text is {@code text}. */
    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in" + texts(root, new StringBuilder()));
        }
        tap(v);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly. The visibility check above also skips everything under a
        // hidden group.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the screen shows: the activity and its visible texts. */
    protected static String screen(Activity activity) {
        // The result reads as "Name: [a] [b]", the format the tests compare against.
        return texts(activity.getWindow().getDecorView(), new StringBuilder(activity.getClass().getSimpleName()).append(":")).toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The visible texts of the dialog on top, "" when none is showing. */
    protected static String dialogText() {
        // A dismissed dialog stays the latest one, which is why isShowing() is checked as well.
        return dialog() == null || !dialog().isShowing() ? "" : texts(dialog().getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /** Clicks the view showing {@code text} in the dialog on top. */
    protected static void dialogTap(String text) {
        click(dialog().getWindow().getDecorView(), text);
    }

    /** Asserts that {@code intent} starts {@code cls}; returns it. */
    protected static Intent assertStarts(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The URL that the WebView {@code id} of {@code a} loaded last. */
    protected static String url(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /** Asserts that {@code text} contains each of {@code parts}. */
    protected static void has(String text, String... parts) {
        for (String p : parts) {
            assertTrue(p + " not in " + text, text.contains(p));
        }
    }

    /** The visible texts (or hints of empty fields) below {@code v}, each as " [text]". */
    protected static StringBuilder texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return sb;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty field shows its hint, so blank forms still read as their labels.
            CharSequence t = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (t != null && t.length() > 0) {
                sb.append(" [").append(t).append("]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
        return sb;
    }
}
