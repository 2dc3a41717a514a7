/*
 * Exercises RalbetiaInterstitial's load and show against a MockWebServer under Robolectric. setUp
 * points the SDK at the mock server, hands it the application through an install broadcast, clears
 * any loaded ad and records every status passed to the global listener. load starts a request and
 * polls until its callback fires, checking that the callback and the listener saw the same status.
 * The tests cover the request parameters, the ad's expiry with and without an Expires header, the
 * failure paths and show with nothing loaded.
 */
package com.ralbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RalbetiaInterstitialTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Every status passed to Ralbetia.listener, in order; load and showWithNothingLoaded check the
     * last entry or the whole list.
     */
    private final List<Ralbetia.Status> reported = new ArrayList<>();
    private Context app;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The trailing slash is removed, so paths such as "/adpick/media.json" appended by the SDK
        // do not get a double slash.
        RalbetiaConstants.SERVER = server.url("/").toString().replaceAll("/$", "");
        app = RuntimeEnvironment.getApplication();
        // A device with USB debugging off; the SDK gets its context from the install broadcast.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        new RalbetiaInstallReceiver().onReceive(app, new Intent());
        // The interstitial's loaded ad is static, so it is cleared to keep a result from carrying
        // over from an earlier test.
        RalbetiaInterstitial.clear();
        Ralbetia.listener = reported::add;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Ralbetia.Status load(String action, Map<String, String> userMap) throws Exception {
        // A one-element array lets the lambda store the status.
        Ralbetia.Status[] got = new Ralbetia.Status[1];
        RalbetiaInterstitial.load("wall", action, userMap, status -> got[0] = status);
        // Polls at most 1000 rounds of 10 ms, about 10 s, running the main looper so the posted
        // callback can fire.
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The per-call callback and the global listener must get the same final status.
        assertEquals(got[0], reported.get(reported.size() - 1));
        return got[0];
    }

    @Test
    public void loadSendsItsParamsWithTheForwardedReferrerAndNIsNotAvailable() throws Exception {
        // As the app's FeaturePointsReceiver forwards it.
        ((BroadcastReceiver) Class.forName("com.ralbetia.RalbetiaInstallReceiver").newInstance())
                .onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=fp"));
        // An "N" answer counts as an Error, not as NotAvailable.
        server.enqueue(new MockResponse().setBody("{\"available\":\"N\"}"));

        assertEquals(Ralbetia.Status.Error, load("open", Map.of("uid", "7")));
        assertFalse(RalbetiaInterstitial.isAvailable());
        RecordedRequest request = server.takeRequest();
        HttpUrl url = request.getRequestUrl();
        assertEquals("/adpick/media.json", url.encodedPath());
        // The fields are joined with spaces so one assertion checks them all; the referrer comes
        // from the forwarded broadcast and uid from the userMap.
        assertEquals("wall android interstitial open 2.8 utm_source=fp 7 " + app.getPackageName(),
                String.join(" ", url.queryParameter("src"), url.queryParameter("device_platform"),
                        url.queryParameter("format"), url.queryParameter("action"), url.queryParameter("sdk_version"),
                        url.queryParameter("referrer"), url.queryParameter("uid"), url.queryParameter("app_id")));
        assertEquals("2.8", request.getHeader("sdk_version"));
    }

    @Test
    public void yIsAvailableUntilItsExpiryAndShowLaunchesTheAdOnce() throws Exception {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        long day = 24 * 60 * 60 * 1000L;
        // The Expires header is an HTTP date one day ahead.
        server.enqueue(new MockResponse().setBody("{\"available\":\"Y\",\"ad_id\":\"ad7\"}")
                .setHeader("Expires", http.format(new Date(System.currentTimeMillis() + day))));

        assertEquals(Ralbetia.Status.Complete, load(null, null));
        assertTrue(RalbetiaInterstitial.isAvailable());
        // HTTP dates have one-second precision and the load takes time, so up to 60 s below a full
        // day is allowed.
        assertTrue(RalbetiaInterstitial.expiry.getTime() > System.currentTimeMillis() + day - 60_000);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RalbetiaInterstitial.show(host);
        Intent launched = shadowOf(host).getNextStartedActivity();
        assertEquals(RalbetiaActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("ad7", launched.getStringExtra(RalbetiaConstants.KEY_AD_ID));
        // Creating the ad's activity uses up the ad, so a second show would find nothing
        // available.
        Robolectric.buildActivity(RalbetiaActivity.class, launched).setup();
        assertFalse(RalbetiaInterstitial.isAvailable());
    }

    @Test
    public void withoutAnExpiryHeaderTheAdLastsAnHour() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"available\":\"Y\",\"ad_id\":\"ad7\"}"));
        long before = System.currentTimeMillis();
        assertEquals(Ralbetia.Status.Complete, load(null, null));
        long left = RalbetiaInterstitial.expiry.getTime() - before;
        // With no Expires header the expiry is one hour after load; the upper bound gives the test
        // a minute, from 3,600,000 up to 3,660,000 ms.
        assertTrue("" + left, left >= 3_600_000 && left < 3_660_000);
    }

    @Test
    public void errorsKillSwitchAndUsbRefusalReportError() throws Exception {
        String y = "{\"available\":\"Y\",\"ad_id\":\"ad7\"}";
        // Three failures queued in order: an HTTP 500, a dropped connection, and an available ad
        // whose response carries the off header.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"message\":\"no\"}"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody(y).setHeader("X-Ralbetia-Off", "Y"));
        for (int i = 0; i < 3; i++) {
            assertEquals(Ralbetia.Status.Error, load(null, null));
            assertFalse(RalbetiaInterstitial.isAvailable());
        }

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // Sticky, so the USB state is still delivered to a receiver registered later; together
        // with ADB enabled, even an available ad gives Error.
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        server.enqueue(new MockResponse().setBody(y));
        assertEquals(Ralbetia.Status.Error, load(null, null));
        assertFalse(RalbetiaInterstitial.isAvailable());
    }

    @Test
    public void showWithNothingLoadedReportsNotAvailable() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RalbetiaInterstitial.show(host);
        // Exactly one status, NotAvailable, and no activity started.
        assertEquals(List.of(Ralbetia.Status.NotAvailable), reported);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
