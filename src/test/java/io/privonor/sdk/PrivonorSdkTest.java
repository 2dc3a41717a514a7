/*
 * Robolectric tests that drive the Privonor public API against the mock HTTPS server. setUp clears
 * the SDK's static flags, points both the Tracker and Protection base URLs at the server, and
 * installs a dispatcher. The dispatcher answers each request from answers, keyed by path, and
 * records it in received. Each test fills answers before triggering a call, then waits on a
 * listener's AtomicReference, or polls received, before asserting.
 */
package io.privonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import io.privonor.TestServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivonorSdkTest {
    private MockWebServer server;
    /**
     * Keys are paths without the leading four characters, e.g. "config" or "events/video_play". A
     * missing key gets 200 with "{}". The map is concurrent because the dispatcher reads it on
     * server threads while the test thread writes.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Holds only the latest request per key; a second request to the same path overwrites the
     * first.
     */
    private final Map<String, RecordedRequest> received = new ConcurrentHashMap<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These statics are reset so each test starts uninitialised and with no offerwall
        // listener, whatever an earlier test left.
        Sdk.initialized = false;
        Protection.initialized = false;
        Privonor.offerwallListener = null;
        server = TestServer.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Drops the four characters of "/v1/", so "/v1/partner_apps" becomes
                // "partner_apps".
                String path = request.getRequestUrl().encodedPath().substring(4);
                if (path.equals("events")) {
                    try {
                        // The body is cloned so it stays readable when the test later reads the
                        // recorded request. A body like {"name":"video_play"} becomes the key
                        // "events/video_play". A body that fails to parse gets a 400 and is not
                        // recorded.
                        path = "events/" + new JSONObject(request.getBody().clone().readUtf8()).getString("name");
                    } catch (Exception e) {
                        return new MockResponse().setResponseCode(400);
                    }
                }
                received.put(path, request);
                MockResponse answer = answers.get(path);
                return answer != null ? answer : new MockResponse().setBody("{}");
            }
        });
        Tracker.serverUrl = server.url("/v1/").toString();
        // Protection shares the mock's base URL, so its requests also land in the same answers and
        // received maps.
        Protection.serverUrl = Tracker.serverUrl;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The outcome stays null until one callback runs, and then holds "ok" or the exception; the
     * waits below test that for null.
     */
    private static class Init implements PrivonorInitialisationListener {
        final AtomicReference<Object> outcome = new AtomicReference<>();

        @Override
        public void onInitialisationSuccess() {
            outcome.set("ok");
        }

        @Override
        public void onInitialisationError(PrivonorException exception) {
            outcome.set(exception);
        }
    }

    /**
     * Queues the config body and an offerwall page, then initialises with user id "user-7".
     * Returns "ok", the exception, or null if nothing arrived within about 10 s.
     */
    private Object init(String config) throws Exception {
        answers.put("config", new MockResponse().setBody(config));
        answers.put("offerwall/index.html", new MockResponse().setBody("<html>offers</html>"));
        Init listener = new Init();
        Privonor.init(app, "key-1", new Privonor.Options().setUserId("user-7"), listener);
        TestServer.idleUntil(() -> listener.outcome.get() != null);
        return listener.outcome.get();
    }

    @Test
    public void initWithKeyInitialisesAndCallsListener() throws Exception {
        assertEquals("ok", init("{\"Config\":{\"Offerwall\":true},\"UserStatus\":0}"));
        assertTrue(Privonor.isInitialized());
        assertEquals("key-1", received.get("config").getRequestUrl().queryParameter("api_key"));
        assertEquals("user-7", Privonor.getUserId(app));

        // Cleared so the second init runs as a fresh initialisation. The 500 config answer must
        // then reach the listener as a PrivonorException and leave the SDK uninitialised.
        Sdk.initialized = false;
        answers.put("config", new MockResponse().setResponseCode(500));
        Init failed = new Init();
        Privonor.init(app, "key-1", failed);
        TestServer.idleUntil(() -> failed.outcome.get() != null);
        assertTrue(failed.outcome.get() instanceof PrivonorException);
        assertFalse(Privonor.isInitialized());
    }

    @Test
    public void offerwallOpensForFlaggedNormalUserOnly() throws Exception {
        // The three configs below cover the offerwall gate: Offerwall true with UserStatus 0
        // allows it, while Offerwall false or UserStatus 1 refuses both canShowOfferwall and the
        // intent.
        init("{\"Config\":{\"Offerwall\":true},\"UserStatus\":0}");
        assertTrue(Privonor.canShowOfferwall(app));
        AtomicReference<String> opened = new AtomicReference<>();
        Privonor.setOfferwallListener(new PrivonorOfferwallListener() {
            @Override
            public void onOfferwallOpened(String placement) {
                opened.set("open");
            }

            @Override
            public void onOfferwallClosed(String placement) {
            }
        });
        // The network and channel arguments are expected to reach the loaded page as ua_network
        // and ua_channel query parameters.
        Intent intent = Privonor.getOfferwallIntent(app, "net", "chan");
        assertEquals(PrivonorActivity.class.getName(), intent.getComponent().getClassName());
        // The listener is set first so that setup, which drives the activity through its start-up
        // lifecycle, reports the open.
        PrivonorActivity activity = Robolectric.buildActivity(PrivonorActivity.class, intent).setup().get();
        // The WebView is expected to be the first child of the activity's content view.
        String url = shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                .getLastLoadedUrl();
        assertTrue(url, url.contains("offerwall/index.html?ua_network=net&ua_channel=chan"));
        assertEquals("open", opened.get());

        init("{\"Config\":{\"Offerwall\":false},\"UserStatus\":0}");
        assertFalse(Privonor.canShowOfferwall(app));
        assertThrows(() -> Privonor.getOfferwallIntent(app));

        init("{\"Config\":{\"Offerwall\":true},\"UserStatus\":1}");
        assertFalse(Privonor.canShowOfferwall(app));
        assertThrows(() -> Privonor.getOfferwallIntent(app));
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Only PrivonorException and its subclasses are caught. The AssertionError from fail, or any
     * other exception, propagates and fails the test.
     */
    private static void assertThrows(Call call) throws Exception {
        try {
            call.run();
            fail("expected a PrivonorException");
        } catch (PrivonorException expected) {
            // the offerwall is refused
        }
    }

    @Test
    public void rewardsAndPayoutGiveAnswerOrError() throws Exception {
        init("{\"Config\":{\"Offerwall\":true},\"UserStatus\":0}");
        answers.put("rewards", new MockResponse().setBody("{\"Coins\":25}"));
        // Rewards succeed with 25 coins while payout gets a 500, so both the answer path and the
        // error path are checked in one wait.
        answers.put("payout", new MockResponse().setResponseCode(500));
        AtomicReference<Object> reward = new AtomicReference<>();
        AtomicReference<Object> payout = new AtomicReference<>();
        Privonor.requestRewards(app, new PrivonorRewardListener() {
            @Override
            public void onUserReceivesReward(JSONObject rewards) {
                reward.set(rewards);
            }

            @Override
            public void onUserReceivesRewardError(PrivonorRewardResponseError error) {
                reward.set(error.exception);
            }
        });
        Privonor.doPayout(app, new PrivonorPayoutListener() {
            @Override
            public void onPayout(JSONObject answer) {
                payout.set(answer);
            }

            @Override
            public void onPayoutError(PrivonorPayoutError error) {
                payout.set(error.exception);
            }
        });
        TestServer.idleUntil(() -> reward.get() != null && payout.get() != null);
        assertEquals(25, ((JSONObject) reward.get()).getInt("Coins"));
        assertEquals("user-7", received.get("rewards").getRequestUrl().queryParameter("user_id"));
        // A 500 answer is expected to surface as the PrivonorServerException subtype.
        assertTrue(payout.get() instanceof PrivonorServerException);

        init("{\"Config\":{\"Offerwall\":false},\"UserStatus\":0}");
        reward.set(null);
        Privonor.requestRewards(app, new PrivonorRewardListener() {
            @Override
            public void onUserReceivesReward(JSONObject rewards) {
                reward.set(rewards);
            }

            @Override
            public void onUserReceivesRewardError(PrivonorRewardResponseError error) {
                reward.set(error.exception);
            }
        });
        // No wait precedes this check, so the refusal for a disabled offerwall is expected to
        // reach the listener before requestRewards returns.
        assertTrue(reward.get() instanceof PrivonorException);
    }

    /**
     * Uses a fresh FrameLayout as the container and returns either the campaign response or the
     * error's exception.
     */
    private Object partnerApps() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        Privonor.requestPartnerApps(app, new FrameLayout(app), new PrivonorCampaignListener() {
            @Override
            public void onCampaignsReceived(PrivonorCampaignResponse response) {
                outcome.set(response);
            }

            @Override
            public void onCampaignsReceivedError(PrivonorCampaignResponseError error) {
                outcome.set(error.exception);
            }
        });
        TestServer.idleUntil(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void partnerAppsAreParsedAndRecordedOrFail() throws Exception {
        init("{\"Config\":{\"Offerwall\":true},\"UserStatus\":0}");
        // The icon URL points back at the mock, and any fetch of it gets the default "{}" answer.
        answers.put("partner_apps", new MockResponse().setBody("{\"Campaigns\":[{\"AppID\":\"com.game\","
                + "\"Title\":\"Game\",\"Description\":\"d\",\"IconImageURL\":\"" + server.url("/icon") + "\","
                + "\"LandscapeImageURL\":\"l\",\"IsAutoClickEnabled\":false,\"CreatedAt\":\"2024-05-01T10:00:00\","
                + "\"RewardConfig\":[{\"Level\":1,\"Seconds\":60,\"Coins\":10}]}],"
                + "\"EventBoostFactor\":2,\"EventBoostStartDate\":\"2024-05-01T00:00:00\","
                + "\"EventBoostStopDate\":\"2024-05-02T00:00:00\"}"));
        PrivonorCampaignResponse response = (PrivonorCampaignResponse) partnerApps();
        PrivonorPartnerApp game = response.partnerApps.get(0);
        assertEquals("com.game", game.packageName);
        assertEquals(10, game.rewardLevels.get(0).coins);
        assertNotNull(game.createdAt);
        assertEquals(2.0, response.promoEvent.boostFactor, 0);
        // The parsed campaign's package name is expected to be saved under the campaign_records
        // preference.
        assertTrue(SharedPreferencesProvider.getString(app, "campaign_records", "").contains("com.game"));

        answers.put("partner_apps", new MockResponse().setResponseCode(503));
        PrivonorServerException error = (PrivonorServerException) partnerApps();
        // For a 503 the server exception's message is expected to contain the status code.
        assertTrue(error.getMessage(), error.getMessage().contains("503"));
        // A campaign with only AppID is expected to fail as a PrivonorClientException, not a
        // server error.
        answers.put("partner_apps", new MockResponse().setBody("{\"Campaigns\":[{\"AppID\":\"x\"}]}"));
        assertTrue(partnerApps() instanceof PrivonorClientException);
    }

    @Test
    public void userEventIsTracked() throws Exception {
        init("{\"Config\":{\"Offerwall\":true},\"UserStatus\":0}");
        Privonor.sendUserEvent(app, Privonor.EVENT_VIDEO_PLAY, "video-3");
        RecordedRequest request = null;
        // Polls received directly for up to about 5 s, with no looper idling, because sending an
        // event gives no callback to wait on.
        for (int i = 0; i < 500 && request == null; i++) {
            request = received.get("events/video_play");
            Thread.sleep(10);
        }
        JSONObject event = new JSONObject(request.getBody().readUtf8());
        assertEquals("user", event.getString("category"));
        assertEquals("video-3", event.getJSONObject("data").getString("VideoAppId"));
    }

    @Test
    public void usagePermissionAndTosAreStoredAndReported() throws Exception {
        init("{\"Config\":{\"Offerwall\":true},\"UserStatus\":0}");
        assertFalse(Privonor.hasAcceptedTOS(app));
        Init tos = new Init();
        // The TOS callback is expected to run before setTosAccepted returns, since the outcome is
        // read with no wait.
        Privonor.setTosAccepted(app, tos);
        assertEquals("ok", tos.outcome.get());
        assertTrue(Privonor.hasAcceptedTOS(app));

        AtomicReference<Object> usage = new AtomicReference<>();
        PrivonorUsageManagerCallback callback = new PrivonorUsageManagerCallback() {
            @Override
            public void onUsagePermissionAccepted() {
                usage.set("accepted");
            }

            @Override
            public void onUsagePermissionError(PrivonorException exception) {
                usage.set(exception);
            }
        };
        // With the third argument true, the error callback is expected before the call returns.
        Privonor.requestUsagePermission(app, callback, true);
        assertTrue(usage.get() instanceof PrivonorException);

        usage.set(null);
        Privonor.requestUsagePermission(app, callback);
        // Without that flag, the call is expected to open the system usage-access settings screen.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Granting usage stats through the shadow app-ops service is what the SDK must then
        // notice; idling the looper lets it report acceptance.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        TestServer.idleUntil(() -> usage.get() != null);
        assertEquals("accepted", usage.get());
        assertTrue(Privonor.hasAcceptedUsagePermission(app));
    }

    @Test
    public void faceVerificationStatusComesFromProtectionServerAfterProtectionInit() throws Exception {
        AtomicReference<String> heard = new AtomicReference<>();
        // A dynamic proxy records the name of whichever callback method the SDK calls, so the test
        // needs no method-by-method implementation. It returns null for every call.
        Privonor.FaceVerificationStatusCallback callback = (Privonor.FaceVerificationStatusCallback) java.lang.reflect.Proxy
                .newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Privonor.FaceVerificationStatusCallback.class},
                        (proxy, method, args) -> {
                            heard.set(method.getName());
                            return null;
                        });
        try {
            // Before protectionInit, the status call must throw PrivonorNotInitializedException.
            Privonor.faceVerificationStatus(app, callback);
            fail("protection is not initialized");
        } catch (PrivonorNotInitializedException expected) {
            // the protection init gate holds
        }
        Init init = new Init();
        Privonor.protectionInit(app, "key-2", new Privonor.Options(), init);
        TestServer.idleUntil(() -> init.outcome.get() != null);
        assertTrue(Privonor.protectionIsInitialized());
        // Protection initialisation is expected to call the "init" path with its own key, separate
        // from the SDK's config request.
        assertEquals("key-2", received.get("init").getRequestUrl().queryParameter("api_key"));

        Privonor.faceVerificationStatus(app, callback);
        // Without the stored flag, the answer is expected synchronously and without a server call.
        assertEquals("onTosIsNotAccepted", heard.get());
        // Once true is stored under key "i", the status call is expected to query
        // face_verification and map Status pending_review to onPendingReview.
        SharedPreferencesProvider.edit().put("i", true).save(app);
        answers.put("face_verification", new MockResponse().setBody("{\"Status\":\"pending_review\"}"));
        heard.set(null);
        Privonor.faceVerificationStatus(app, callback);
        TestServer.idleUntil(() -> heard.get() != null);
        assertEquals("onPendingReview", heard.get());
    }
}
