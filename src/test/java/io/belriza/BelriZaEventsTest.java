/*
 * Tests the SDK's event, log and metric uploads against a MockWebServer whose dispatcher records
 * each request. It answers /attribution with a fixed user and install plus the test's sdkConfig
 * text, gives queued failure codes to other paths except /claims, and answers "{}" otherwise.
 * Request bodies are gzip-compressed JSON, and sentEvents flattens the /events batches in arrival
 * order. Most tests publish through SdkCore and wait on the returned futures, while two drive
 * LogQueue directly. tearDown destroys the SDK and waits for its executor before the server shuts
 * down.
 */
package io.belriza;

import static io.belriza.BelriZaSdkTest.INSTALL;
import static io.belriza.BelriZaSdkTest.USER;
import static io.belriza.BelriZaSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Future;

import com.ironsource.mediationsdk.IronSource;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.GzipSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** publishEvent, the event batches and the server's drop rules; the SDK's logs and metrics. */
@RunWith(RobolectricTestRunner.class)
public class BelriZaEventsTest {
    final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds from the server's threads while the test thread reads, so a
     * copy-on-write list is used.
     */
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** Status codes that the next /events and /logs requests get. */
    final List<Integer> failures = new CopyOnWriteArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Spliced verbatim into the attribution JSON, so by default the response carries JSON null; a
     * test must set it before start.
     */
    String sdkConfig = "null";
    SdkCore sdk;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                if (request.getPath().equals("/attribution")) {
                    return new MockResponse().setBody("{\"attribution\":{\"userId\":\"" + USER + "\",\"installId\":\"" + INSTALL
                            + "\",\"userType\":\"new\",\"type\":\"install\",\"campaign\":{\"id\":3,\"name\":\"c\",\"type\":\"cpi\","
                            + "\"organic\":false},\"channel\":{\"id\":4,\"name\":\"ch\",\"incent\":false},\"network\":{\"id\":5,"
                            + "\"name\":\"n\"},\"createdAt\":\"2026-01-02T03:04:05Z\"},\"sdkConfig\":" + sdkConfig + "}");
                }
                // Each queued code answers one request, oldest first, and /claims requests never
                // take one.
                if (!request.getPath().startsWith("/claims") && !failures.isEmpty()) {
                    return new MockResponse().setResponseCode(failures.remove(0));
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        // Drops the trailing slash so request paths can be appended to the base URL.
        ApiRequest.SANDBOX.baseUrl = server.url("/").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        if (sdk != null) {
            sdk.onDestroy();
            // Waiting for the executor keeps one test's background work from running into the next
            // test.
            sdk.taskExecutor.awaitTermination(10, TimeUnit.SECONDS);
        }
        server.shutdown();
    }

    void start() throws Exception {
        build();
        // Runs the main-looper work that build posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void build() throws Exception {
        // The builder's result is cast to SdkCore so tests can reach its executor, logger and
        // listener hooks.
        sdk = (SdkCore) new BelriZaSdkBuilder(app, "sandbox-abc").setTrackingId("t-1", "custom").build();
    }

    List<JSONObject> bodies(String path) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (r.getPath().equals(path)) {
                // Reads a clone of the body so the recorded buffer is not drained and later calls
                // can decode it again.
                result.add(new JSONObject(Okio.buffer(new GzipSource(r.getBody().clone())).readUtf8()));
            }
        }
        return result;
    }

    /** The events that the server got, in order. */
    List<JSONObject> sentEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject body : bodies("/events")) {
            JSONArray array = body.getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        }
        return events;
    }

    @Test
    public void publishedEventsGoOutInOneBatchWithDimensionsValueAndUnit() throws Exception {
        start();
        // A duration of 2.5 seconds must go out as a value of 2500 with the unit milliseconds.
        Future<?> ad = sdk.publishEvent(new AdOfferwallOpenEvent("sdk", "network", "wall", 2.5, TimeUnitGroup.SECONDS)
                .setDimension1("d1").build());
        Future<?> count = sdk.publishEvent(new UserEvent(UserEvent.USER_BUTTON_CLICK, 3, Unit.COUNT).build());
        // The session end sends the batch at once, so all three events arrive in one /events body.
        Future<?> end = sdk.publishEvent(new SessionEndEvent("s-1", 1000, null).build());
        await(ad);
        await(count);
        await(end);

        JSONObject body = bodies("/events").get(0);
        assertEquals(USER, body.getJSONObject("user").getString("userId"));
        assertEquals(4, body.getJSONObject("sdkVersion").getInt("major"));
        List<JSONObject> events = sentEvents();
        assertEquals("a session end sends the batch at once", 3, events.size());
        JSONObject first = events.get(0);
        assertEquals("ad_offerwall_open", first.getString("name"));
        assertEquals("wall", first.getJSONObject("dimensions").getString("ad_placement"));
        assertEquals("d1", first.getJSONObject("dimensions").getString("custom_1"));
        assertEquals(2500.0, first.getDouble("value"), 0);
        assertEquals("milliseconds", first.getString("unit"));
        assertEquals("count", events.get(1).getString("unit"));
        assertEquals("s-1", events.get(2).getJSONObject("dimensions").getString("session_id"));
        // Stored events sit in shared preferences under keys that start with "event_"; none may be
        // left once the batch is sent.
        assertTrue("a sent event leaves the store", app.getSharedPreferences("belriza-attribution-event-store",
                Context.MODE_PRIVATE).getAll().keySet().stream().noneMatch(k -> k.startsWith("event_")));
    }

    @Test
    public void aBatchHoldsAtMost100Events() throws Exception {
        start();
        Future<?> first = sdk.publishEvent(new UserButtonClickEvent("buy", "b-0").build());
        // 100 more clicks plus the session end make 102 events, which go out as batches of 100 and
        // 2; the set ignores their order.
        for (int i = 1; i < 101; i++) {
            sdk.publishEvent(new UserButtonClickEvent("buy", "b-" + i).build());
        }
        await(sdk.publishEvent(new SessionEndEvent("s-1", 0, null).build()));
        await(first);
        Set<Integer> sizes = new HashSet<>();
        for (JSONObject body : bodies("/events")) {
            sizes.add(body.getJSONArray("events").length());
        }
        assertEquals(new HashSet<>(Arrays.asList(100, 2)), sizes);
    }

    @Test
    public void aProgressionFinishCarriesTheTimeSinceItsStart() throws Exception {
        start();
        sdk.publishEvent(new ProgressionLevelStartEvent("level", "1").build());
        // The 30 ms pause means the finish event must carry a value of at least 30 ms.
        Thread.sleep(30);
        sdk.publishEvent(new ProgressionLevelFinishEvent("level", "1").build());
        sdk.publishEvent(new ProgressionLevelFailEvent("level", "2").build());
        await(sdk.publishEvent(new SessionEndEvent("s-1", 0, null).build()));

        List<JSONObject> events = sentEvents();
        assertFalse(events.get(0).has("unit"));
        assertEquals("progression_level_finish", events.get(1).getString("name"));
        assertEquals("milliseconds", events.get(1).getString("unit"));
        assertTrue(events.get(1).getDouble("value") >= 30);
        assertFalse("a fail without a start is not timed", events.get(2).has("unit"));
    }

    /** IronSource's impression data, as its impression listener gets it. */
    public static class Impression {
        /**
         * Returns fixed values: the rewarded ad unit, an A/B group and a revenue of 0.012.
         */
        public String getAdUnit() { return "rewarded_video"; }
        public String getAdNetwork() { return "applovin"; }
        public String getPlacement() { return "Home"; }
        public String getAb() { return "A"; }
        public String getSegmentName() { return "whales"; }
        public String getInstanceName() { return "Bidding"; }
        public Double getRevenue() { return 0.012; }
    }

    @Test
    public void forwardedImpressionsAndPurchasesAreQueuedAndSent() throws Exception {
        start();
        // The impression listener is set by this integration call; the next line calls it with the
        // fixed impression.
        await(sdk.integrateWithIronSource("hashed"));
        IronSource.impressionDataListener.onImpressionSuccess(new Impression());
        assertTrue(sdk.forwardAdImpression("banner", "unity", "unity", "p-1", null, null, null, null, new Money(0.5, "USD")));
        assertTrue(sdk.forwardAdImpression(AdFormat.Interstitial, "privonor", "bidder", "p-2", null, null, null, "app-9",
                new Money(0.25, "USD")));
        assertTrue(sdk.forwardInAppProductPurchase("coins-100", "Coins", new Money(0.99, "USD"), "t-1", "c2lnbmF0dXJl"));
        assertTrue(sdk.forwardInAppSubscriptionPurchase("gold", "Gold", new Money(4.99, "EUR"), "t-2", "c2ln"));
        // A lower-case currency and a null name make the forward return false, so five forwards
        // queue only four events; the impression and the session end make six in all.
        assertFalse(sdk.forwardInAppProductPurchase("coins-100", null, new Money(0.99, "usd"), null, "s"));
        await(sdk.publishEvent(new SessionEndEvent("s-1", 0, null).build()));

        List<JSONObject> events = sentEvents();
        assertEquals(6, events.size());
        JSONObject ironSource = events.get(0);
        assertEquals("ad_rewarded_show", ironSource.getString("name"));
        assertEquals(0.012, ironSource.getDouble("value"), 0);
        JSONObject dimensions = ironSource.getJSONObject("dimensions");
        assertEquals("the A/B group goes nowhere", 5, dimensions.length());
        assertEquals(Arrays.asList("ironsource", "applovin", "Home", "whales", "Bidding"), Arrays.asList(
                dimensions.getString("ad_sdk_name"), dimensions.getString("ad_network"), dimensions.getString("ad_placement"),
                dimensions.getString("ad_segment_name"), dimensions.getString("ad_instance_name")));
        assertEquals("ad_banner_show", events.get(1).getString("name"));
        assertEquals("app-9", events.get(2).getJSONObject("dimensions").getString("ad_bundle_id"));
        JSONObject product = events.get(3);
        assertEquals("purchase_product_success", product.getString("name"));
        dimensions = product.getJSONObject("dimensions");
        // A product purchase carries three dimensions: the item name, the item id and the token.
        assertEquals(3, dimensions.length());
        assertEquals(Arrays.asList("Coins", "coins-100", "c2lnbmF0dXJl"), Arrays.asList(dimensions.getString("item_name"),
                dimensions.getString("item_id"), dimensions.getString("token")));
        assertEquals("USD", product.getString("currency"));
        assertEquals("purchase_subscription_success", events.get(4).getString("name"));
        assertEquals(4.99, events.get(4).getDouble("value"), 0);
    }

    @Test
    public void aStoredEventWithADimensionThisVersionLacksIsSent() throws Exception {
        // An event stored under "event_99" is given a dimension this version lacks; after start it
        // is sent with only its two known dimensions.
        JSONObject stored = EventStore.StoredEvent.toJson(new EventStore.StoredEvent(99, java.util.UUID.randomUUID(),
                new UserButtonClickEvent("buy", "b-9").build()));
        stored.getJSONObject("event").getJSONObject("dimensions").put("ad_variant", "x");
        app.getSharedPreferences("belriza-attribution-event-store", Context.MODE_PRIVATE).edit()
                .putString("event_99", stored.toString()).commit();
        start();
        await(sdk.publishEvent(new SessionEndEvent("s-1", 0, null).build()));

        JSONObject dimensions = sentEvents().get(0).getJSONObject("dimensions");
        assertEquals(2, dimensions.length());
        assertEquals("b-9", dimensions.getString("element_id"));
    }

    @Test
    public void eventsThatTheServersRulesDropAreNotSent() throws Exception {
        // The first rule keeps ad_ events whose ad_network is "keep"; the second drops any other
        // ad_ event.
        sdkConfig = "{\"log\":{},\"metric\":{},\"event\":{\"rules\":[{\"rule\":\"ad_.*\",\"drop\":false,\"dimensions\":"
                + "{\"ad_network\":\"keep\"}},{\"rule\":\"ad_.*\",\"drop\":true}]}}";
        start();
        // Waiting for attribution makes the rules from sdkConfig apply before the events are
        // published.
        await(sdk.attributeUser());
        // A dropped event's future yields null; only the kept click and the session end reach the
        // server.
        assertNull(sdk.publishEvent(new AdBannerClickEvent("sdk", "other", "p").build()).get());
        sdk.publishEvent(new AdBannerClickEvent("sdk", "keep", "p").build());
        await(sdk.publishEvent(new SessionEndEvent("s-1", 0, null).build()));

        List<JSONObject> events = sentEvents();
        assertEquals(2, events.size());
        assertEquals("keep", events.get(0).getJSONObject("dimensions").getString("ad_network"));
    }

    @Test
    public void aBatchThatFailsIsSentAgainOnTheNextAttributionAndAfterARestart() throws Exception {
        build();
        CountDownLatch attributed = new CountDownLatch(1);
        // The latch opens once attribution arrives; the 20 s wait allows for the background
        // request.
        sdk.registerAttributionListener(attribution -> attributed.countDown());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(attributed.await(20, TimeUnit.SECONDS));
        Thread.sleep(100);
        // One 500 fails the first /events request, so the batch stays unsent and its future stays
        // pending.
        failures.add(500);
        Future<?> event = sdk.publishEvent(new UserButtonClickEvent("buy", "b-1").build());
        sdk.publishEvent(new SessionEndEvent("s-1", 0, null).build());
        for (int i = 0; i < 200 && bodies("/events").isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertFalse(event.isDone());
        // Delivering the cached attribution again sends the failed batch, making a second /events
        // body.
        sdk.onAttributionReceived(sdk.getCachedAttribution());
        await(event);
        assertEquals(2, bodies("/events").size());

        // A batch that fails in one run is kept in the event store and sent by the next.
        failures.add(500);
        sdk.publishEvent(new UserButtonClickEvent("buy", "b-2").build());
        sdk.publishEvent(new SessionEndEvent("s-2", 0, null).build());
        for (int i = 0; i < 200 && bodies("/events").size() < 3; i++) {
            Thread.sleep(50);
        }
        // The failed batch stays stored while the SDK is destroyed and rebuilt, and the new SDK
        // sends it as the fourth body.
        sdk.onDestroy();
        start();
        for (int i = 0; i < 300 && bodies("/events").size() < 4; i++) {
            Thread.sleep(50);
        }
        List<JSONObject> bodies = bodies("/events");
        assertTrue(bodies.get(bodies.size() - 1).getJSONArray("events").toString().contains("\"element_id\":\"b-2\""));
    }

    @Test
    public void logsAndMetricsAreKeptAndPublishedAndAFailedSendIsRetried() throws Exception {
        // The log rule drops any message that matches "secret.*".
        sdkConfig = "{\"log\":{\"rules\":[{\"rule\":\"secret.*\",\"drop\":true}]},\"metric\":{},\"event\":{}}";
        start();
        await(sdk.attributeUser());
        sdk.logger.info("checkout opened", new DefaultLoggerFieldsBuilder().with("step", 2));
        sdk.logger.info("secret value");
        sdk.logger.publishMetric(new Metric("Checkouts", MetricUnit.COUNT), 4, null);

        failures.add(500);
        // Idling five seconds lets the first log send go out, and the queued 500 fails it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 200 && bodies("/logs").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Another 60 seconds let the retry go out as the second /logs body, which the assertions
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        for (int i = 0; i < 200 && bodies("/logs").size() < 2; i++) {
            Thread.sleep(50);
        }
        JSONObject report = bodies("/logs").get(1);
        String messages = report.getJSONArray("messages").toString();
        // The field value 2 is sent as the string "2".
        assertTrue(messages.contains("checkout opened") && messages.contains("\"step\":\"2\""));
        assertFalse(messages.contains("secret value"));
        assertTrue("the SDK's parts log through the SDK's logger", messages.contains("Loaded bundle version"));
        JSONObject metric = report.getJSONArray("metrics").getJSONObject(0);
        assertEquals("Checkouts", metric.getString("metric"));
        assertEquals(4, metric.getDouble("value"), 0);
        assertEquals(INSTALL, report.getString("installId"));
        assertTrue(report.has("clientDate") && report.getJSONObject("sdkVersion").has("minor"));
    }

    @Test
    public void aLevelWhoseRateIs0IsNotPosted() throws Exception {
        // A debug rate of 0 keeps debug messages out of the upload, while warnings still go out.
        sdkConfig = "{\"log\":{\"debug\":0},\"metric\":{},\"event\":{}}";
        start();
        await(sdk.attributeUser());
        sdk.logger.debug("debug detail");
        sdk.logger.warn("warning kept");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 200 && bodies("/logs").isEmpty(); i++) {
            Thread.sleep(50);
        }
        String messages = bodies("/logs").get(0).getJSONArray("messages").toString();
        assertTrue(messages.contains("warning kept"));
        assertFalse(messages.contains("debug detail"));
    }

    @Test
    public void aMessageLoggedWhileASendIsUnderWayIsSentOnce() throws Exception {
        LogQueue queue = new LogQueue(app, new ConsoleLogger());
        List<String> sent = new ArrayList<>();
        queue.addLogMessage(app, new LogRecord(LogLevel.INFO, "first", new JSONObject(), new java.util.Date()));
        // The sender adds a message during its first call; both messages must be sent exactly
        // once, in the order logged.
        queue.sendLogsAndMetrics(app, (messages, metrics, promise) -> {
            for (LogRecord message : messages) {
                sent.add(message.message);
            }
            if (sent.size() == 1) {
                queue.addLogMessage(app, new LogRecord(LogLevel.INFO, "during", new JSONObject(), new java.util.Date()));
            }
            promise.resolve(null);
        });
        assertEquals(Arrays.asList("first", "during"), sent);
    }

    @Test
    public void storedLogsExpireAfter72Hours() throws Exception {
        Logger logger = new ConsoleLogger();
        LogQueue queue = new LogQueue(app, logger);
        long now = System.currentTimeMillis();
        // 73 and 71 hours old fall either side of the 72-hour limit.
        queue.addLogMessage(app, new LogRecord(LogLevel.INFO, "old", new JSONObject(), new java.util.Date(now - 73 * 3600_000L)));
        queue.addLogMessage(app, new LogRecord(LogLevel.INFO, "recent", new JSONObject(), new java.util.Date(now - 71 * 3600_000L)));
        queue.addLogMetric(app, new LogMetric("Old", new JSONObject(), 1, "Count", new java.util.Date(now - 73 * 3600_000L)));

        // A new queue reloads the stored messages and metrics, keeping only those younger than 72
        // hours and deleting the expired message from block 0's store.
        LogQueue next = new LogQueue(app, logger);
        assertEquals(1, next.messageQueue.size());
        assertEquals("recent", next.messageQueue.getFirst().message);
        assertTrue(next.metricQueue.isEmpty());
        assertFalse(app.getSharedPreferences(new BlockHeader(0).dataStoreName(), Context.MODE_PRIVATE).contains("message_0"));
    }
}
