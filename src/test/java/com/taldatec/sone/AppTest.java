package com.taldatec.sone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import sone.stub.StubServer;

/** Runs the app in Robolectric against the server stand-in, on a copy of its data that a test may change. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Path mData;
    private HttpServer mServer;

    @Before
    public void startServer() throws IOException {
        mData = Files.createTempDirectory("sone-data");
        Path src = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = mData.resolve(src.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to);
                }
            }
        }
        mServer = StubServer.start(mData, 9080);
    }

    @After
    public void stopServer() {
        StubServer.stop(mServer);
    }

    /** The server's answer to a method, for this test only. */
    protected void answer(String method, String json) throws IOException {
        Path f = mData.resolve(method + ".json");
        Files.createDirectories(f.getParent());
        Files.write(f, json.getBytes(StandardCharsets.UTF_8));
    }

    /** An answer with the given header code and message and the given body. */
    protected void answer(String method, int code, String msg, String body) throws IOException {
        answer(method, "{\"header\":{\"token\":\"t\",\"code\":" + code + ",\"msg\":\"" + msg + "\"},\"body\":" + body + "}");
    }

    /** Lets the main looper and the request threads run until things are quiet. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Start, auto-login with no saved account, and the login screen logging in: MainActivity. */
    protected static MainActivity login() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        LoginActivity login = follow(splash);
        ((EditText) login.findViewById(R.id.etPhone_activity_login)).setText("13800138000");
        ((EditText) login.findViewById(R.id.etPwd_activity_login)).setText("abc123");
        login.findViewById(R.id.btnLogin_activity_login).performClick();
        settle();
        return follow(login);
    }

    /** The text of the last SToast shown. */
    protected static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMsg_stoast_layout)).getText().toString();
    }

    /** Clicks the first shown view whose text is {@code text}. */
    protected static void click(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + screen(activity));
        }
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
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
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(":");
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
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
    }
}
