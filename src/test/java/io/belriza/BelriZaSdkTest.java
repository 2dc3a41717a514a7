/*
 * Robolectric tests that drive the SDK built by BelriZaSdkBuilder against a MockWebServer and
 * check what it sends, stores and hands to listeners. setUp installs a dispatcher that records
 * every request into requests and answers based on the path. /attribution gets a fixed JSON
 * answer, unless a queued code in attributionFailures is used up first; /claims/ip gets a
 * signed-ip body; any other path gets "{}". setUp then points ApiRequest.SANDBOX.baseUrl at the
 * server. Tests create the SDK through build(), wait on its futures off the main thread with
 * await, and read gzip request bodies with bodies(path). tearDown stops the SDK, drains its task
 * executor and clears BelriZa's static current activity, so no state carries into the next test.
 */
package io.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.GzipSource;
import okio.Okio;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BelriZaSdkTest {
    /**
     * The ids that the stubbed /attribution answer returns; tests check them in the cached
     * attribution and in later requests that must carry them.
     */
    static final String USER = "11111111-2222-3333-4444-555555555555";
    static final String INSTALL = "66666666-7777-8888-9999-000000000000";

    final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because the dispatcher appends from the server's threads while the test thread
     * iterates in bodies() and in polling loops.
     */
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** Status codes that the next attribution requests get, before they succeed. */
    final List<Integer> attributionFailures = new CopyOnWriteArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    BelriZaSdk sdk;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                if (path.equals("/attribution")) {
                    if (!attributionFailures.isEmpty()) {
                        // remove(0) uses up failures in the order they were added. For example,
                        // one queued 503 makes the first attribution attempt fail and the retry
                        // get the JSON body.
                        return new MockResponse().setResponseCode(attributionFailures.remove(0));
                    }
                    // Besides the ids, the answer carries testGroup 2, which getTestGroupId is
                    // later expected to return.
                    return new MockResponse().setBody("{\"attribution\":{\"userId\":\"" + USER + "\",\"installId\":\"" + INSTALL
                            + "\",\"userType\":\"new\",\"type\":\"install\",\"campaign\":{\"id\":3,\"name\":\"c\",\"type\":\"cpi\","
                            + "\"organic\":false},\"channel\":{\"id\":4,\"name\":\"ch\",\"incent\":false},\"network\":{\"id\":5,"
                            + "\"name\":\"n\"},\"createdAt\":\"2026-01-02T03:04:05Z\"},\"testGroup\":2}");
                }
                if (path.equals("/claims/ip")) {
                    return new MockResponse().setBody("{\"ip\":\"127.0.0.1\",\"type\":\"v4\",\"value\":\"signed-ip\"}");
                }
                // Paths such as /custom-user-id only need a success with an empty JSON object.
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        // The trailing slash is stripped so that the SDK's paths, which begin with "/", join
        // without a double slash; the affiliate-link test builds its expected URL from the same
        // stripped base.
        ApiRequest.SANDBOX.baseUrl = server.url("/").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        if (sdk != null) {
            // Tests that already stopped their own instance still reach here; the wait below is
            // bounded to 10 seconds either way.
            sdk.onDestroy();
            // Work already queued still runs: let it finish against this test's server.
            ((SdkCore) sdk).taskExecutor.awaitTermination(10, TimeUnit.SECONDS);
        }
        server.shutdown();
        // currentActivity is static, so an activity tracked in one test would otherwise still be
        // returned by BelriZa in the next one.
        Field current = BelriZa.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        current.set(null, null);
    }

    /**
     * Storing the instance in the field lets tearDown stop it, also for tests that pass their own
     * builder.
     */
    BelriZaSdk build(BelriZaSdkBuilder builder) {
        sdk = builder.build();
        return sdk;
    }

    BelriZaSdk build() throws Exception {
        // The key "sandbox-abc" and tracking id "t-1" with provider "custom" are what the
        // attribution test later finds as the "Token abc" header and the trackingId and
        // trackingProvider fields.
        return build((BelriZaSdkBuilder) new BelriZaSdkBuilder(app, "sandbox-abc").setTrackingId("t-1", "custom"));
    }

    /** Waits off the main thread, as the SDK's futures require. */
    static <T> T await(Future<T> future) throws Exception {
        // future.get runs on a fresh single-thread executor and the test thread blocks on that.
        // The inner 20-second timeout turns a hung future into a failure instead of a stuck test.
        return Executors.newSingleThreadExecutor().submit((Callable<T>) () -> future.get(20, TimeUnit.SECONDS)).get();
    }

    /**
     * Collects the decoded JSON bodies of every recorded request to the given path, in arrival
     * order, and asserts that each one was gzip-encoded.
     */
    List<JSONObject> bodies(String path) throws Exception {
        List<JSONObject> result = new CopyOnWriteArrayList<>();
        for (RecordedRequest r : requests) {
            if (r.getPath().equals(path)) {
                assertEquals("gzip", r.getHeader("Content-Encoding"));
                // clone() decompresses a copy, so the recorded buffer is not drained and repeated
                // calls from polling loops see the same bodies.
                result.add(new JSONObject(Okio.buffer(new GzipSource(r.getBody().clone())).readUtf8()));
            }
        }
        return result;
    }

    @Test
    public void appStartInitializesTheSdkThroughTheProvider() throws Exception {
        // Robolectric creates no providers by itself: start the one that the manifest declares, as Android does.
        ProviderInfo info = app.getPackageManager().resolveContentProvider("com.talletec.featurepoints.belriza-initializer", 0);
        // setupContentProvider creates the provider class that the manifest names and calls its
        // onCreate, as an app start would.
        Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("featurepoints://offer/7"));
        Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        // The provider's start must already make BelriZa track the resumed activity, before any
        // SDK instance is built.
        assertSame(activity, BelriZa.getCurrentActivity());

        build();
        await(sdk.attributeUser());
        // The launch intent's URI reaches the first attribution body as its "url" field.
        assertEquals("featurepoints://offer/7", bodies("/attribution").get(0).getString("url"));
    }

    @Test
    public void attributeUserSendsTheGatheredIdsAndStoresTheAnswer() throws Exception {
        assertTrue(BelriZaSdkImpl.class.isInstance(build()));
        // Nothing is cached before the first attribution.
        assertNull(sdk.getCachedAttribution());

        AttributionResponse attribution = await(sdk.attributeUser());
        assertEquals(USER, attribution.getUserId().toString());
        JSONObject body = bodies("/attribution").get(0);
        // The expected advertising id is fetched off the main thread, because getAdvertisingIdInfo
        // may not run on the main thread.
        assertEquals(java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> AdvertisingIdClient.getAdvertisingIdInfo(app).getId()).get(), body.getString("advertiserId"));
        assertEquals("t-1", body.getString("trackingId"));
        assertEquals("custom", body.getString("trackingProvider"));
        assertTrue(body.has("appSetId") && body.has("device"));
        // requests.get(0) expects the attribution call to be the first request the server saw.
        assertEquals("Token abc", requests.get(0).getHeader("Authorization"));

        assertEquals(INSTALL, sdk.getCachedAttribution().getInstallId().toString());
        assertEquals(Integer.valueOf(2), await(sdk.getTestGroupId()));
    }

    @Test
    public void aLaterStartUsesTheStoredAttributionUntilReAttributionIsDue() throws Exception {
        build();
        await(sdk.attributeUser());
        // The first instance is stopped and drained so that the second build starts only from what
        // was persisted.
        sdk.onDestroy();
        ((SdkCore) sdk).taskExecutor.awaitTermination(10, TimeUnit.SECONDS);
        long now = System.currentTimeMillis();
        // The stored timestamps are rewritten to first attribution one hour ago (3,600,000 ms) and
        // last attribution 30 minutes ago (1,800,000 ms); the test expects this to count as fresh.
        app.getSharedPreferences("belriza-attribution", 0).edit()
                .putLong("first_attribution_at", now - 3_600_000L).putLong("last_attribution_at", now - 1_800_000L).commit();

        build();
        assertEquals(INSTALL, await(sdk.attributeUser()).getInstallId().toString());
        assertEquals("no request while the stored attribution is fresh", 1, bodies("/attribution").size());
    }

    @Test
    public void theAppVersionAtTheFirstStartIsKeptAfterAnUpdate() throws Exception {
        // Robolectric's mutable PackageInfo lets the test change versionCode between the two
        // builds, which acts as an app update.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 7;
        build();
        await(sdk.attributeUser());
        // For versionCode 7 the packed value is 7.
        assertEquals(7, ((PackedVersion) sdk.getAppVersionAtInstall()).packedValue);
        sdk.onDestroy();
        ((SdkCore) sdk).taskExecutor.awaitTermination(10, TimeUnit.SECONDS);

        info.versionCode = 8;
        build();
        await(sdk.attributeUser());
        assertEquals("the update's start attributes again", 2, bodies("/attribution").size());
        // After the update to 8, the version stored at the first start is still reported.
        assertEquals(7, ((PackedVersion) sdk.getAppVersionAtInstall()).packedValue);
    }

    @Test
    public void aFailedRequestIsRetried() throws Exception {
        // A single 503 fails the first attempt, and the retry gets the JSON body, so two
        // attribution requests are expected.
        attributionFailures.add(503);
        build();
        assertEquals(USER, await(sdk.attributeUser()).getUserId().toString());
        assertEquals(2, bodies("/attribution").size());
    }

    @Test
    public void anUnrecoverableFailureIsFetchedAgainAfterAReconnect() throws Exception {
        attributionFailures.add(401);
        build();
        Future<AttributionResponse> failed = sdk.attributeUser();
        Field field = BelriZaSdkImpl.class.getDeclaredField("attributionFuture");
        field.setAccessible(true);
        // The failure is stored in the background, so the private attributionFuture is polled for
        // up to 200 × 50 ms = 10 s until it becomes a FailedFuture.
        for (int i = 0; i < 200 && !(field.get(sdk) instanceof FailedFuture); i++) {
            Thread.sleep(50);
        }
        assertTrue(field.get(sdk) instanceof FailedFuture);
        assertEquals("401 is not retried", 1, bodies("/attribution").size());

        // Idling the main looper lets the connectivity broadcast reach its receiver before
        // attributeUser is called again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(USER, await(sdk.attributeUser()).getUserId().toString());
        assertEquals(2, bodies("/attribution").size());
        // The first future also finishes after the new fetch.
        assertTrue(failed.isDone());
    }

    @Test
    public void aNewIntentReachesTheDeepLinkListenerAndRetargetingExtrasReAttribute() throws Exception {
        build();
        await(sdk.attributeUser());
        List<DeepLinkData> links = new CopyOnWriteArrayList<>();
        // The count of 2 waits for one deep-link delivery and one preliminary retargeting
        // delivery.
        CountDownLatch delivered = new CountDownLatch(2);
        sdk.registerDeepLinkListener(data -> {
            links.add(data);
            delivered.countDown();
        });
        sdk.registerPreliminaryRetargetingParametersListener(p -> delivered.countDown());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("featurepoints://promo")).putExtra("campaign", "spring");
        sdk.onNewIntent(intent);
        assertTrue(delivered.await(10, TimeUnit.SECONDS));
        assertEquals("featurepoints://promo", links.get(0).getUri().toString());
        // The intent's extras come back as the parameters of the preliminary UrlRequest.
        assertEquals("spring", ((UrlRequest) sdk.getPreliminaryRetargetingParameters()).parameters.get("campaign"));

        // The re-attribution is sent in the background, so the test polls for up to 10 s until a
        // second attribution body appears; index 1 below is that request.
        for (int i = 0; i < 200 && bodies("/attribution").size() < 2; i++) {
            Thread.sleep(50);
        }
        JSONObject retargeting = bodies("/attribution").get(1);
        assertEquals("featurepoints://promo", retargeting.getString("url"));
        assertEquals("spring", retargeting.getJSONObject("parameters").getString("campaign"));
    }

    @Test
    public void aResumedActivitysDeepLinkReachesTheListener() throws Exception {
        build();
        CountDownLatch delivered = new CountDownLatch(1);
        List<DeepLinkData> links = new CopyOnWriteArrayList<>();
        sdk.registerDeepLinkListener(data -> {
            links.add(data);
            delivered.countDown();
        });
        // setup() runs create, start and resume without any onNewIntent call, so the link must
        // come from the resumed activity's own intent.
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("featurepoints://resumed"))).setup();
        assertTrue(delivered.await(10, TimeUnit.SECONDS));
        assertEquals("featurepoints://resumed", links.get(0).getUri().toString());
    }

    @Test
    public void customUserIdAndFirebaseIdAreSentOnceAttributionIsKnown() throws Exception {
        build();
        // No attributeUser call comes first, yet the body carries the install id, so
        // setCustomUserId waits for attribution itself.
        await(sdk.setCustomUserId("member-9"));
        JSONObject sent = bodies("/custom-user-id").get(0);
        assertEquals("member-9", sent.getString("customUserId"));
        assertEquals(INSTALL, sent.getString("installId"));
        // After a successful send, no pending id is left stored.
        assertNull(ContextHelper.getPendingUserId(app));

        await(sdk.setCustomUserId("member-9"));
        assertEquals("a stored id is not sent again", 1, bodies("/custom-user-id").size());

        await(sdk.publishFirebaseAppInstanceId("firebase-instance-1"));
        JSONObject firebase = bodies("/firebase-app-instance-id").get(0);
        assertEquals("firebase-instance-1", firebase.getString("firebaseAppInstanceId"));
        // The user id comes from the attribution answer.
        assertEquals(USER, firebase.getString("userId"));
    }

    @Test
    public void aCustomUserIdThatFailsStaysPendingForTheNextStart() throws Exception {
        build();
        await(sdk.attributeUser());
        // From here on every request gets 400 and is no longer recorded.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(400);
            }
        });
        try {
            await(sdk.setCustomUserId("member-9"));
        } catch (Exception expected) {
        }
        // A send that failed leaves the id stored as pending.
        assertEquals("member-9", ContextHelper.getPendingUserId(app));
    }

    @Test
    public void theTrackingLinkIsShortenedAndFallsBackToTheLongLink() throws Exception {
        List<String> longUrls = new CopyOnWriteArrayList<>();
        AtomicInteger calls = new AtomicInteger();
        BelriZaSdkBuilder builder = new BelriZaSdkBuilder(app, "sandbox-abc");
        builder.setUrlShortener(url -> {
            longUrls.add(url);
            // The first call returns a short link and every later call returns an empty string,
            // which must make the SDK use the long link.
            return new CompletedFuture<>(calls.getAndIncrement() == 0 ? "https://short.example/x" : "");
        });
        build(builder);
        assertEquals("https://short.example/x", await(sdk.getAffiliateLink("spring sale")));
        // The long link is base + "/android/" + package + "/" + user id + "?channel=" with the
        // channel form-encoded, so "spring sale" becomes "spring+sale".
        String expected = server.url("/").toString().replaceAll("/$", "") + "/android/" + app.getPackageName() + "/" + USER
                + "?channel=spring+sale";
        assertEquals(expected, longUrls.get(0));
        assertEquals(expected, await(sdk.getAffiliateLink("spring sale")));
    }
}
