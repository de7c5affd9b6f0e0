/*
 * Runs HttpRequest.exec against a one-route local HTTP server on port 9080 that records the
 * request path and body and answers with a fixed status and text. exec stores the callback's
 * status and result in fields and polls until they change. The tests then check either the JSON
 * envelope that was sent or the status reported for a server error, for no listener, or for no
 * network.
 */
package com.taldatec.sone.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** HttpRequest.exec end to end against a plain server on 127.0.0.1:9080 (api.example, see stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer mServer;
    private String mPath;
    private String mSent;
    private String mResult;
    /**
     * MIN_VALUE marks that the callback has not run yet; each status tested here (200, 500, 0, -2)
     * differs from it.
     */
    private int mStatus = Integer.MIN_VALUE;

    private void serve(final int code, final String answer) throws Exception {
        // Every test binds the same port, so a server left running would make the next bind fail;
        // stop() releases it after each test.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 9080), 0);
        mServer.createContext("/", ex -> {
            mPath = ex.getRequestURI().toString();
            mSent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
        mServer.start();
    }

    @After
    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private void exec(String method) throws Exception {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.addBodyParam("phone", "13800138000");
        request.setPageParam(2, 20);
        request.exec(method, (result, status, error) -> {
            mResult = result;
            mStatus = status;
        });
        // At most 100 rounds of 20 ms sleep plus 20 ms of idled main looper, about two seconds of
        // real time. Idling lets a callback posted to the main looper run.
        for (int i = 0; i < 100 && mStatus == Integer.MIN_VALUE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void sendsTheEnvelopeAndHandsBackTheAnswer() throws Exception {
        serve(200, "{\"header\":{\"code\":100}}");
        exec("user/login");
        assertEquals(200, mStatus);
        assertEquals("{\"header\":{\"code\":100}}", mResult);
        // The sign in the query is computed from the exact body the server received, so the two
        // must match byte for byte.
        assertEquals("/user/login?sign=" + HttpRequest.builderSign(mSent), mPath);
        JsonObject sent = JsonParser.parseString(mSent).getAsJsonObject();
        assertEquals("user/login", sent.getAsJsonObject("header").get("method").getAsString());
        assertEquals("102", sent.getAsJsonObject("header").get("appkey").getAsString());
        assertEquals("13800138000", sent.getAsJsonObject("body").get("phone").getAsString());
        assertEquals("2", sent.getAsJsonObject("page").get("pageIndex").getAsString());
        assertEquals("20", sent.getAsJsonObject("page").get("pageSize").getAsString());
    }

    @Test
    public void reportsAnHttpError() throws Exception {
        serve(500, "");
        exec("user/login");
        assertEquals(500, mStatus);
        assertNull(mResult);
    }

    @Test
    public void reportsNoServer() throws Exception {
        exec("user/login");
        // Nothing listens on port 9080 here, so the connection fails and exec reports 0 with no
        // result.
        assertEquals(0, mStatus);
        assertNull(mResult);
    }

    @Test
    public void reportsNoNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        serve(200, "{}");
        exec("user/login");
        // mSent stays null, which shows exec gave up with -2 before it contacted the running
        // server.
        assertEquals(-2, mStatus);
        assertNull(mSent);
    }
}
