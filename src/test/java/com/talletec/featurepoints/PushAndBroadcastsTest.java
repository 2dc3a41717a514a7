/*
 * Starts the app's messaging services and sends broadcasts the way Android delivers them under
 * Robolectric, then checks posted notifications, SharedPreferences, HTTP requests received by a
 * MockWebServer and the URL HomeActivity loads. start builds a service with an intent and runs
 * onStartCommand, shown reads all notifications from the NotificationManager shadow, and opened
 * takes the intent saved in a notification's content PendingIntent. DataBox is destroyed after
 * each test because the GCM tests leave notification append data in it.
 */
package com.talletec.featurepoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.talletec.featurepoints.data.network.retrofit.RetrofitClient;
import com.talletec.featurepoints.services.MyFirebaseMessagingService;
import com.talletec.featurepoints.ui.home.HomeActivity;
import com.talletec.featurepoints.utils.App;
import com.talletec.featurepoints.utils.Constants;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Push messages, the new push token, the install referrer and network changes, as Android delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushAndBroadcastsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clear() {
        DataBox.getInstance().destroy();
    }

    private void start(Class<? extends Service> service, Intent intent) {
        // create runs onCreate, then startCommand delivers the intent with flags 0 and start ID 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void firebaseMessageShowsItsNotificationOpeningHomeWithTheData() {
        start(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "123").putExtra("google.message_id", "m1").putExtra("offer", "42"));
        // Without gcm.n.title and gcm.n.body the message is data-only and posts no notification.
        assertTrue("a data-only message shows nothing", shown().isEmpty());

        start(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", "New offer").putExtra("gcm.n.body", "Earn 50 points")
                .putExtra("from", "123").putExtra("google.message_id", "m2").putExtra("offer", "42"));
        Notification n = shown().get(0);
        assertEquals("New offer", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Earn 50 points", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        Intent home = opened(n);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("42", home.getStringExtra("offer"));
        // The opening intent keeps data extras such as offer but drops the transport extras from
        // and google.message_id.
        assertFalse(home.hasExtra("from") || home.hasExtra("google.message_id"));
    }

    @Test
    public void newTokenIsSavedAndPostedWithTheApiKey() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{}"));
            // mRetrofit is rebuilt after END_POINT_URL changes so the token post goes to the mock
            // server.
            Constants.END_POINT_URL = server.url("/").toString();
            ((App) app).mRetrofit = RetrofitClient.getRetrofitClient();
            SharedPreferences prefs = app.getSharedPreferences("FPSharedPreferences", 0);
            Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN");

            // The token is saved even with no API key stored.
            start(MyFirebaseMessagingService.class, token.putExtra("token", "t1"));
            assertEquals("t1", prefs.getString("PREF_KEY_FCM_TOKEN", null));
            assertEquals("no API key, no post", 0, server.getRequestCount());

            // commit writes synchronously, so the key is present when the service runs next.
            prefs.edit().putString("PREF_KEY_API_KEY", "key 1").commit();
            // Reusing the intent overwrites its token extra with t2.
            start(MyFirebaseMessagingService.class, token.putExtra("token", "t2"));
            assertEquals("t2", prefs.getString("PREF_KEY_FCM_TOKEN", null));
            // Waits up to 10 seconds because the post may finish off the main thread; a null
            // result would fail on getRequestLine.
            RecordedRequest r = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("POST /cashback/account/firebase/save HTTP/1.1", r.getRequestLine());
            // Form encoding turns the space in "key 1" into %20.
            assertEquals("api_key=key%201&fcm_token=t2&device_type=MOBILE", r.getBody().readUtf8());
        }
    }

    @Test
    public void gcmMessageKeepsItsAppendDataAndShowsItsNotification() {
        // The appendData value is kept in DataBox and also put in the notification's intent under
        // APPEND_DATA_KEY.
        start(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "123").putExtra("message", "Hello").putExtra("appendData", "&promo=1"));
        assertEquals("&promo=1", DataBox.getInstance().getNotificationAppend());
        Notification n = shown().get(0);
        assertEquals("FeaturePoints", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        Intent home = opened(n);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("&promo=1", home.getStringExtra(MyGcmListenerService.APPEND_DATA_KEY));

        // Clearing first means the assertFalse below shows that the topic message itself stored
        // nothing.
        DataBox.getInstance().clearNotificationAppend();
        start(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/news").putExtra("message", "All").putExtra("appendData", "&promo=2"));
        assertFalse("topic messages carry no append data", DataBox.getInstance().isHasNotificationAppend());
    }

    /**
     * Builds a message from "123", a sender that is not a /topics/ path, so its append data is
     * kept.
     */
    private static Intent gcm(String message, String appendData) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123")
                .putExtra("message", message).putExtra("appendData", appendData);
    }

    @Test
    public void tappedGcmNotificationLoadsTheMainPageWithItsAppendDataOnce() {
        start(MyGcmListenerService.class, gcm("Hello", "&promo=1"));
        // Opened from the notification the main page loads homeUrl plus "&promo=1"; a second plain
        // start loads homeUrl alone, so append data is used once.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opened(shown().get(0))).setup().get();
        assertEquals(Constants.homeUrl() + "&promo=1", shadowOf(home.mWebView).getLastLoadedUrl());
        assertEquals(Constants.homeUrl(), shadowOf(Robolectric.setupActivity(HomeActivity.class).mWebView).getLastLoadedUrl());
    }

    @Test
    public void twoUnopenedGcmNotificationsEachOpenWithTheirOwnData() {
        start(MyGcmListenerService.class, gcm("One", "&promo=1"));
        // Captured before the second message, this PendingIntent must still carry &promo=1 after
        // "Two" is posted.
        PendingIntent first = shown().get(0).contentIntent;
        start(MyGcmListenerService.class, gcm("Two", "&promo=2"));
        assertEquals("&promo=1", shadowOf(first).getSavedIntent().getStringExtra(MyGcmListenerService.APPEND_DATA_KEY));
        assertEquals("&promo=2", opened(shown().get(0)).getStringExtra(MyGcmListenerService.APPEND_DATA_KEY));
    }

    @Test
    public void referrerBroadcastIsStoredAndReachesRalbetia() {
        // The whole referrer is stored in the default preferences and the "ralbetia" preferences,
        // and the utm_content value FRIEND7 is stored as referralCode.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=fpreferral&utm_content=FRIEND7"));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("utm_source=fpreferral&utm_content=FRIEND7", prefs.getString("referrer", null));
        assertEquals("FRIEND7", prefs.getString("referralCode", null));
        assertEquals("utm_source=fpreferral&utm_content=FRIEND7",
                app.getSharedPreferences("ralbetia", 0).getString("referrer", null));
    }

    @Test
    public void theStartKeepsThePlayStoresInstallReferrer() throws Exception {
        // The Play Store's referrer service, as a device has it.
        ComponentName store = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // The store package, service and intent filter are registered so that binding to the
        // referrer service resolves to the stub below.
        PackageInfo vending = new PackageInfo();
        vending.packageName = store.getPackageName();
        vending.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(vending);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // The stub's c answers every request with a Bundle whose install_referrer is
        // "utm_source=store".
        shadowOf(app).setComponentNameAndServiceForBindService(store, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=store");
                return answer;
            }
        });
        // Only create is run before getReferrerInfo; idling the looper delivers the bind callbacks
        // so the answer is stored.
        Robolectric.buildActivity(HomeActivity.class).create().get().getReferrerInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store", PreferenceManager.getDefaultSharedPreferences(app).getString("referrer", null));
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the mobile network's state, broadcasts CONNECTIVITY_ACTION and idles so registered
        // receivers run.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, on));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goingOfflineAndBackReachesHome() throws Exception {
        // No manifest receiver hears connectivity changes: HomeActivity registers WinrNetworkWatcher.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 0).isEmpty());
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Android hands a receiver that an activity registers that activity; Robolectric hands another context.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // r is captured before the field is replaced, so the new receiver forwards to the
            // original.
            BroadcastReceiver r = w.broadcastReceiver;
            if (r instanceof WinrNetworkNotifier)
                w.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        r.onReceive(home, intent);
                    }
                };
        }
        // Moving the main page off the home URL makes the reload after reconnecting visible.
        home.redirectTo("https://rewardsite.example/offers");

        network(false);
        // Polls up to 100 times at 20 ms because the alert can be posted from another thread.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Network is unreachable!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        network(true);
        // Coming back online makes the main page load Constants.homeUrl() again.
        assertEquals(Constants.homeUrl(), shadowOf(home.mWebView).getLastLoadedUrl());
    }
}
