/*
 * Robolectric tests for the networking layer against a MockWebServer that each test gets from
 * TestServer.start. RemoteLogger is checked to post error events as JSON to
 * SentryReporter.reportUrl, with exception, breadcrumbs, tags, message and device contexts.
 * HttpClient is checked for execute2's synchronous results, executeAsync's callbacks on the main
 * thread and download's file and progress. The protection HttpRequest is run through
 * ExecutorProvider on the network executor, with delivery on the main one. A connection that is
 * refused or not made is reported as the code -998.
 */
package io.privonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import io.privonor.core.net.Callback2;
import io.privonor.core.net.ExecutorType;
import io.privonor.core.net.HttpCallable;
import io.privonor.core.net.HttpClient;
import io.privonor.core.net.HttpResult;
import io.privonor.core.net.HttpStatusException;
import io.privonor.core.net.Logger;
import io.privonor.core.net.ParamsBuilder;
import io.privonor.core.net.RemoteLogger;
import io.privonor.core.net.RequestParams;
import io.privonor.core.net.SentryReporter;
import io.privonor.protection.CallbackHolder;
import io.privonor.protection.JsonCallback;
import io.privonor.protection.core.ExecutorProvider;
import io.privonor.protection.core.HttpRequest;
import io.privonor.sdk.ProgressListener;
import io.privonor.sdk.SdkConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivonorNetTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Takes a URL from a server and then shuts that server down, so connecting to the URL fails;
     * tests use it to get the -998 code.
     */
    private String refusedUrl() throws Exception {
        MockWebServer closed = TestServer.start();
        String url = closed.url("/gone").toString();
        closed.shutdown();
        return url;
    }

    @Test
    public void loggedErrorIsPostedWithExceptionBreadcrumbsTagsAndContexts() throws Exception {
        // reportUrl is static, so each test points it at its own server.
        SentryReporter.reportUrl = server.url("/sentry").toString();
        server.enqueue(new MockResponse().setBody("{}"));
        // The earlier warning shows up as the first breadcrumb of the error event, and only the
        // error's post is awaited.
        RemoteLogger remote = new RemoteLogger(new SdkConfig(RuntimeEnvironment.getApplication()), "sdk", "error,warn");
        remote.logWarning("Net Work", "slow answer");
        Logger logger = remote.withContext(new ParamsBuilder().put("placement", "home"));
        logger.logErrorThrowable("Offer Wall", "load failed", new IOException("boom"));

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/sentry", request.getPath());
        JSONObject event = new JSONObject(request.getBody().readUtf8());
        assertEquals("error", event.getString("level"));
        JSONObject exception = event.getJSONObject("exception").getJSONArray("values").getJSONObject(0);
        assertEquals("IOException", exception.getString("type"));
        assertEquals("boom", exception.getString("value"));
        JSONArray crumbs = event.getJSONObject("breadcrumbs").getJSONArray("values");
        // Categories are lowercased with spaces turned into dots: "Net Work" becomes "net.work".
        assertEquals("net.work", crumbs.getJSONObject(0).getString("category"));
        assertEquals("offer.wall", crumbs.getJSONObject(1).getString("category"));
        assertEquals("home", event.getJSONObject("tags").getString("placement"));
        assertEquals("load failed", event.getJSONObject("message").getString("formatted"));
        JSONObject contexts = event.getJSONObject("contexts");
        assertEquals("Android", contexts.getJSONObject("os").getString("name"));
        assertTrue(contexts.getJSONObject("device").has("screen_resolution"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                contexts.getJSONObject("app").getString("app_identifier"));
        // With no user set, the event's user id is "unknown".
        assertEquals("unknown", event.getJSONObject("user").getString("id"));
    }

    @Test
    public void errorWithoutMessageIsStillPosted() throws Exception {
        SentryReporter.reportUrl = server.url("/sentry").toString();
        server.enqueue(new MockResponse().setBody("{}"));
        RemoteLogger remote = new RemoteLogger(new SdkConfig(RuntimeEnvironment.getApplication()), "sdk", "error");
        // A null message still produces an event, carrying the exception's value.
        remote.logErrorThrowable("Offer Wall", null, new IOException("boom"));

        JSONObject event = new JSONObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("boom", event.getJSONObject("exception").getJSONArray("values").getJSONObject(0).getString("value"));
    }

    @Test
    public void execute2ReturnsBodyStatusErrorOrRefusal() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        RequestParams params = new RequestParams("GET", server.url("/a").toString(), null, null);
        // Query parameters are form-encoded: "x y" is sent as "q=x+y".
        params.params.put("q", "x y");

        HttpResult ok = HttpClient.execute2(params);
        assertEquals(200, ok.code);
        assertEquals("hello", ok.body);
        assertEquals("/a?q=x+y", server.takeRequest().getPath());

        HttpResult notFound = HttpClient.execute2(params);
        assertEquals(404, notFound.code);
        // A non-2xx answer fills both code and error, with the status and the body.
        assertEquals(404, notFound.error.statusCode);
        assertEquals("missing", notFound.error.errorBody);

        assertEquals(-998, HttpClient.execute2(new RequestParams("GET", refusedUrl(), null, null)).code);
        // plain http is refused before any request
        assertEquals(-998, HttpClient.execute2(new RequestParams("GET", "http://localhost:" + server.getPort() + "/", null, null)).code);
        assertEquals(2, server.getRequestCount());
    }

    /**
     * Keeps whichever result or exception arrived, and whether the callback ran on the main
     * looper.
     */
    private static class Outcome implements Callback2 {
        final AtomicReference<Object> value = new AtomicReference<>();
        boolean onMain;

        @Override
        public void onSuccess(HttpResult result) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            value.set(result);
        }

        @Override
        public void onError(Exception e) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            value.set(e);
        }
    }

    private Object executeAsync(String url) throws Exception {
        Outcome outcome = new Outcome();
        HttpClient.executeAsync(new RequestParams("POST", url, null, null), outcome);
        // Blocks until either callback has stored a value.
        TestServer.idleUntil(() -> outcome.value.get() != null);
        assertTrue(outcome.onMain);
        return outcome.value.get();
    }

    @Test
    public void executeAsyncDeliversResultOrErrorOnMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("done"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        String url = server.url("/async").toString();

        assertEquals("done", ((HttpResult) executeAsync(url)).body);
        assertEquals(500, ((HttpStatusException) executeAsync(url)).statusCode);
        // A refused connection arrives through onError as an HttpStatusException with code -998.
        assertEquals(-998, ((HttpStatusException) executeAsync(refusedUrl())).statusCode);
    }

    @Test
    public void downloadWritesFileAndReportsProgress() throws Exception {
        server.enqueue(new MockResponse().setBody("0123456789"));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        List<Integer> progress = new ArrayList<>();
        // Records each reported byte count; the last one must equal the 10-byte body.
        ProgressListener listener = (done, total) -> progress.add(done);

        HttpResult result = HttpClient.download(new RequestParams("GET", server.url("/f").toString(), null, null),
                dir.getPath(), "f.txt", listener);

        assertEquals(200, result.code);
        assertEquals("0123456789", new String(Files.readAllBytes(new File(dir, "f.txt").toPath())));
        assertEquals(Integer.valueOf(10), progress.get(progress.size() - 1));
    }

    @Test
    public void downloadSendsTheRequestMethod() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");

        // The request method is kept for downloads, and a null progress listener is accepted.
        HttpClient.download(new RequestParams("POST", server.url("/f").toString(), null, null), dir.getPath(), "p.txt", null);

        assertEquals("POST", server.takeRequest().getMethod());
    }

    /**
     * Implements both callback interfaces; a success without a body stores the marker "no body".
     */
    private static class ProtectionOutcome implements CallbackHolder.Callback, JsonCallback {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(JSONObject json) {
            value.set(json);
        }

        @Override
        public void onSuccess() {
            value.set("no body");
        }

        @Override
        public void onError(Exception e) {
            value.set(e);
        }
    }

    private Object sendProtection(String body) throws Exception {
        ProtectionOutcome outcome = new ProtectionOutcome();
        HttpRequest request = new HttpRequest("POST", server.url("/protect").toString(), body);
        // The call runs on the NETWORK executor and its result is delivered on the MAIN one.
        ExecutorProvider.getInstance().execute(new HttpCallable(request), ExecutorType.NETWORK, ExecutorType.MAIN,
                new CallbackHolder(outcome));
        TestServer.idleUntil(() -> outcome.value.get() != null);
        return outcome.value.get();
    }

    @Test
    public void protectionRequestHandsJsonOrErrorToCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"verified\":true}"));
        server.enqueue(new MockResponse().setResponseCode(403).setBody("no"));

        assertTrue(((JSONObject) sendProtection("{\"nonce\":\"n\"}")).getBoolean("verified"));
        // The request body is sent verbatim.
        assertEquals("{\"nonce\":\"n\"}", server.takeRequest().getBody().readUtf8());
        io.privonor.protection.core.HttpStatusException error =
                (io.privonor.protection.core.HttpStatusException) sendProtection(null);
        assertEquals(403, error.code);
    }
}
