/*
 * Exercises Network.makeRequest against a local MockWebServer and Network.otherResponseCodes
 * against a Robolectric activity. makeRequest results are read from the "response" entry of the
 * returned map. JUnit builds a new instance per test, so each test gets a fresh server and
 * Network. HeldTaskShadow replaces AsyncTask.executeOnExecutor for the whole class, so any task
 * Network starts is captured rather than run, and its class and arguments can be asserted.
 */
package com.ralnetor.pg.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;

import com.ralnetor.pg.sdk.pojo.ResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTest.HeldTaskShadow.class)
public class NetworkTest {
    /**
     * Build metadata the requests end with: it follows the caller's pairs in a GET query and in a
     * POST form body, but not in a PUT body.
     */
    private static final String META = "versionCode=1&versionName=0.0.1&appId=com.ralnetor.pg.sdk&buildType=release";

    /** Records what a task is started with and never runs it, so RateLimitLog reaches no server. */
    @Implements(AsyncTask.class)
    public static class HeldTaskShadow<P, Q, R> extends ShadowPausedAsyncTask<P, Q, R> {
        /**
         * Static, so the last captured task survives between tests; only the 429 test reads it.
         */
        static AsyncTask<?, ?, ?> task;
        static Object[] params;
        @RealObject
        AsyncTask<P, Q, R> realTask;

        @Implementation
        @Override
        protected AsyncTask<P, Q, R> executeOnExecutor(Executor executor, P... params) {
            // realTask is returned unexecuted, so callers still get a task object and no
            // background work starts.
            HeldTaskShadow.task = realTask;
            HeldTaskShadow.params = params;
            return realTask;
        }
    }

    /**
     * A new server per test instance; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    private final Network network = new Network();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // A real Activity for the toasts and dialogs that otherResponseCodes shows.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    @Test
    public void getSendsQueryWithMetadataAndReturnsJson() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"balance\":42}").setHeader("X-Trace", "t1"));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("account", "7");
        // Shows the GET encoding: space as "+", "&" and "=" escaped, and "é" as its UTF-8 bytes.
        params.put("note", "a b&c=é");

        ResponseData data = network.makeRequest(url("/balance"), "get", params,
                new HashMap<>(Collections.singletonMap("Authorization", "Bearer abc"))).get("response");

        RecordedRequest request = server.takeRequest();
        // The caller's params keep their insertion order, and META follows them.
        assertEquals("/balance?account=7&note=a+b%26c%3D%C3%A9&" + META, request.getPath());
        assertEquals("Bearer abc", request.getHeader("Authorization"));
        assertEquals(200, data.getStatuscode());
        assertEquals(42, data.getJsonObject().getInt("balance"));
        // Response headers are kept, so a caller can read X-Trace.
        assertEquals("t1", data.getResponseHeaders().get("X-Trace"));
        assertEquals("GET", data.getType());
        // The request URI is reported without the query.
        assertEquals(url("/balance"), data.getRequestUri());
    }

    @Test
    public void postSendsFormWithMetadataAndKeepsStatusOfNonJsonBody() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(202).setBody("accepted"));
        Map<String, String> params = new LinkedHashMap<>();
        // Unlike GET, the POST body encodes this space as "%20".
        params.put("order", "A 1");
        params.put("amount", "250");
        // A null value is dropped, so the body has no coupon pair.
        params.put("coupon", null);

        ResponseData data = network.makeRequest(url("/orders"), "POST", params,
                new HashMap<>(Collections.singletonMap("X-Key", "k"))).get("response");

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("order=A%201&amount=250&" + META, request.getBody().readUtf8());
        assertEquals("k", request.getHeader("X-Key"));
        assertEquals(202, data.getStatuscode());
        // A non-JSON body still yields a ResponseData with the real status and an empty
        // JSONObject.
        assertEquals(0, data.getJsonObject().length());
        assertEquals("POST", data.getType());
        assertEquals(url("/orders"), data.getRequestUri());
    }

    @Test
    public void putSendsJsonEntryAsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"saved\":true}"));

        // Method names are matched without regard to case; PUT sends the "json" entry verbatim as
        // a JSON body and adds no META.
        ResponseData data = network.makeRequest(url("/profile"), "Put",
                Collections.singletonMap("json", "{\"name\":\"Ann\"}"), null).get("response");

        RecordedRequest request = server.takeRequest();
        assertEquals("PUT", request.getMethod());
        assertEquals("{\"name\":\"Ann\"}", request.getBody().readUtf8());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertTrue(data.getJsonObject().getBoolean("saved"));
        assertEquals("PUT", data.getType());
        assertEquals(url("/profile"), data.getRequestUri());
    }

    @Test
    public void unknownMethodPutWithoutParamsAndNonJsonGetGiveNull() {
        // Unknown methods and a PUT without a "json" entry return null before any request is sent.
        assertNull(network.makeRequest(url("/x"), "DELETE", null, null));
        assertNull(network.makeRequest(url("/x"), "PUT", Collections.<String, String>emptyMap(), null));
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("<html>down</html>"));
        // Unlike POST, a non-JSON GET body makes the whole result null.
        assertNull(network.makeRequest(url("/x"), "GET", null, null));
    }

    /**
     * Queues one response and makes the POST whose result map is then given to otherResponseCodes.
     */
    private HashMap<String, ResponseData> exchange(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        return network.makeRequest(url("/pay"), "POST", Collections.singletonMap("order", "1"), null);
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void badRequestToastsServerMessage() {
        // A 400 shows the server's "message" as a toast.
        network.otherResponseCodes(activity, activity, 400, exchange(400, "{\"message\":\"Amount too low\"}"));

        assertEquals("Amount too low", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notFoundShowsContactUsDialog() {
        // A 404 shows the contact-us dialog and also a fixed toast.
        network.otherResponseCodes(activity, activity, 404, exchange(404, "{}"));

        assertTrue(latestDialogMessage().startsWith("The details that you are trying to access is not available"));
        assertEquals("Error Occurred", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooEarlyAndUnlistedCodesShowServerMessageInClosingDialog() {
        network.otherResponseCodes(activity, activity, 425, exchange(425, "{\"message\":\"Too early\"}"));
        assertEquals("Too early", latestDialogMessage());

        // A null second argument still shows the dialog.
        network.otherResponseCodes(activity, null, 418, exchange(418, "{\"message\":\"Teapot\"}"));
        assertEquals("Teapot", latestDialogMessage());
    }

    @Test
    public void serverErrorsShowFixedTextAndOkCloses() {
        for (int code = 500; code <= 503; code++) {
            // Cleared each round so the latest dialog is the one this code raised.
            ShadowAlertDialog.reset();
            network.otherResponseCodes(activity, activity, code, exchange(code, "{\"message\":\"ignored\"}"));
            // Codes 500 to 503 ignore the server's message and show fixed text.
            assertTrue(latestDialogMessage().startsWith("Looks like everyone decided to pool at the same time"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK on this dialog finishes the activity, as the closing dialog does.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooManyRequestsToastsAndLogsTheExchange() {
        HashMap<String, ResponseData> responseMap = exchange(429, "{\"retry\":30}");
        ResponseData data = responseMap.get("response");

        network.otherResponseCodes(activity, activity, 429, responseMap);

        assertEquals("Please retry after some time.", ShadowToast.getTextOfLatestToast());
        assertTrue(HeldTaskShadow.task instanceof Network.RateLimitLog);
        // The held task gets six strings: the URL, the method, an empty string, the params map's
        // toString, the headers' toString and the raw body.
        assertArrayEquals(new Object[] {url("/pay"), "POST", "", "{order=1}",
                data.getResponseHeaders().toString(), "{\"retry\":30}"}, HeldTaskShadow.params);
    }
}
