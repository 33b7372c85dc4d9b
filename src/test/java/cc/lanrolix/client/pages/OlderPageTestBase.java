/*
 * Helpers for tests of the older web pages. Because the test WebView runs no script, these tests
 * act out the page script's part by hand. get fetches a page the way the WebView would. post sends
 * form fields the way the script would, taking key and params from the bridge's encodeParams
 * output. await pumps the main looper while background threads finish their work. lastScript reads
 * the last script evaluated on a WebView.
 */
package cc.lanrolix.client.pages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import cc.lanrolix.client.utils.HttpClientHolder;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * The older versions' web pages (feedback, questionnaire) on the stand-in server: the page's side
 * is played as its script plays it (the WebView of the tests runs no script).
 */
abstract class OlderPageTestBase extends PageTestBase {

    /** Lets the main looper run until the condition holds (work on RxJava's io threads). */
    protected static void await(BooleanSupplier condition) {
        // At most 500 rounds, each advancing the main looper's clock by 10 ms and sleeping 10 ms
        // of real time so io threads can progress; after about 5 s of sleep the final assertion
        // fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static String lastScript(WebView web) {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The shadow gives null when nothing was evaluated; returning an empty string lets callers
        // compare or search without a null check.
        return script == null ? "" : script;
    }

    /** What the WebView loads from the url: the server's page. */
    protected static String get(String url) throws IOException {
        // Uses the app's shared OkHttpClient, so the request goes through the same client the app
        // uses; try-with-resources closes the response even when the assertion fails.
        try (Response response = HttpClientHolder.okHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(url + ": " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }

    /**
     * What the page's script sends: the key and params the bridge's encodeParams gave, as form
     * fields, to this path of the server that served it; the server's JSON answer.
     */
    protected static JSONObject post(String path, String encoded) throws Exception {
        // encoded must be a JSON object with string fields key and params; getString throws
        // JSONException otherwise, e.g. for the empty string encodeParams returns on bad input.
        JSONObject e = new JSONObject(encoded);
        FormBody form = new FormBody.Builder().add("key", e.getString("key")).add("params", e.getString("params")).build();
        try (Response response = HttpClientHolder.okHttpClient.newCall(
                new Request.Builder().url(StubServer.url() + path).post(form).build()).execute()) {
            // The body must parse as a JSON object; unlike get, the status code is not checked
            // here.
            return new JSONObject(response.body().string());
        }
    }
}
