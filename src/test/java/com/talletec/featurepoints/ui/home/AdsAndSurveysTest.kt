/*
 * Starts HomeActivity under Robolectric, with a MockWebServer playing the app's server and the
 * MinoLin orchestrator URL. It checks what each ad and survey runnable does: the work done at
 * start, the CalnoVex and CytaTro survey screens, the IronSource banner and rewarded ads, and the
 * JavaScript each sends to the page. setUp resets the process-wide state first. start() builds the
 * screen and drains the main looper, and js() drains it again before reading the last script the
 * page's WebView evaluated. Tests that need a waterfall queue its answer before start(); otherwise
 * the fail-fast dispatcher answers 404.
 */
package com.talletec.featurepoints.ui.home

import ai.calnovex.sdk.CalnoVex
import ai.calnovex.sdk.WebActivity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.cytatro.sdk.CytaTro
import com.cytatro.sdk.SurveysActivity
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRJSInterface
import com.minolin.tapsdk.state.SdkStateHolder
import com.talletec.featurepoints.R
import com.talletec.featurepoints.utils.Constants
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/** HomeActivity's ad and survey pieces, started as the screen starts them, with the app's server played by MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class AdsAndSurveysTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and queue, and
     * tearDown shuts it down.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // OnCreateHeavyTasks runs at once, on the main thread; MinoLin, one object for the process, starts afresh.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        MinoLin.orchestrator = null
        MinoLin.lifecycleObserver = null
        (MinoLin::class.java.getDeclaredField("sdkStateHolder").apply { isAccessible = true }.get(MinoLin) as SdkStateHolder).state = null
        // With nothing queued the server answers 404: no waterfall.
        (server.dispatcher as QueueDispatcher).setFailFast(true)
        server.start()
        // Both URLs are set before any test calls start(), so every request HomeActivity and
        // MinoLin make goes to this server.
        Constants.END_POINT_URL = server.url("/").toString()
        MinoLin.orchestratorUrl = server.url("/orchestrator").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun start(intent: Intent = Intent()): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Idling runs the work that setup posted to the main thread before the test looks at the
        // screen.
        shadowOf(getMainLooper()).idle()
        return home
    }

    private fun js(home: HomeActivity): String {
        shadowOf(getMainLooper()).idle()
        // Only the latest script is kept. That is why tests call runJavascript("none()") before an
        // action whose script they then read.
        return shadowOf(home.mWebView).lastEvaluatedJavascript
    }

    @Test
    fun theStartRunsTheHeavyTasks() {
        // The waterfall answer must be queued before start(), because the start's own request
        // takes it. Its rewarded list is empty.
        server.enqueue(MockResponse().setBody("""{"has_data":1,"data":{"rewarded":[]}}"""))
        val home = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://rewardsite.example/offers?id=3")).putExtra("adb_deep_link", "https://rewardsite.example/survey"))

        // takeRequest blocks until a request arrives, and the first one the start makes is the
        // waterfall payload.
        assertEquals("/waterfall_payload", server.takeRequest().path)
        assertNotNull(home.waterfall)
        // This start's CytaTro callback replaces the one of any earlier screen.
        assertEquals(1, CytaTro.getInstance().callbacks.size)
        val channel = home.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(home.getString(R.string.default_notification_channel_id))
        assertEquals(home.getString(R.string.user_notification_channel_id), channel.description)
        // The "adb_deep_link" extra wins over the intent's data.
        assertEquals("https://rewardsite.example/survey?solo=1&native=1", home.URL_NOTIFICATION)
        assertEquals(home.URL_NOTIFICATION, shadowOf(home.mWebView).lastLoadedUrl)
        assertFalse(home.noNetworkOnCreate)
    }

    @Test
    fun anOfflineStartIsNoted() {
        val connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // Clearing the active network before start() makes the start's connectivity check find
        // none.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertTrue(start().noNetworkOnCreate)
    }

    @Test
    fun calnoVexStarterOpensItsSurveyPage() {
        val home = start()
        CalnoVexStarter(home, home).run()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        // The flags are compared with equals, so the intent carries exactly these two flags and no
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
        // The same string must be both the "bundle-key-params" extra and the URL that
        // WebActivity's WebView loads. It is built from CalnoVex.webUrl, the token, uid -1 and the
        // fixed os, sdk and os_type parameters.
        val url = "${CalnoVex.webUrl}?token=YOUR_CALNOVEX_TOKEN&uid=-1&os=ANDROID&sdk=NATIVE&os_type=2"
        assertEquals(url, intent.getStringExtra("bundle-key-params"))
        // Building WebActivity from the captured intent shows the started screen loads the URL
        // itself. Its WebView is the content frame's first child.
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get().window.decorView.findViewById<View>(android.R.id.content)!!
        assertEquals(url, shadowOf((page as FrameLayout).getChildAt(0) as WebView).lastLoadedUrl)
    }

    @Test
    fun cytaTroStarterSetsUpOnceAndOpensTheSurveys() {
        val home = start()
        // commit() writes synchronously, so the value is stored before the starter runs and reads
        // it into the survey URL.
        home.getSharedPreferences("SharedPreferences_cytaTro25930", Context.MODE_PRIVATE).edit().putString("529826892", "device-7").commit()
        CytaTroStarter(home, home).run()
        var url = Uri.parse(shadowOf(home).nextStartedActivity.getStringExtra("url"))
        assertEquals("device-7", url.getQueryParameter("device_id"))
        assertEquals("-1", url.getQueryParameter("user_id"))
        assertEquals("YOUR_CYTATRO_CLIENT_ID", url.getQueryParameter("client_id"))

        // Set up once: a later device id in the preferences is not read again.
        home.getSharedPreferences("SharedPreferences_cytaTro25930", Context.MODE_PRIVATE).edit().putString("529826892", "device-8").commit()
        // A second run still starts a survey screen, but its URL keeps "device-7" even though the
        // preferences now hold "device-8".
        CytaTroStarter(home, home).run()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals("device-7", Uri.parse(intent.getStringExtra("url")).getQueryParameter("device_id"))

        // Closing the survey screen gives the page its focus back (OnCreateHeavyTasks' CytaTro callback).
        val surveys = Robolectric.buildActivity(SurveysActivity::class.java, intent).setup().get()
        // Resetting the last script first proves that the homeFocus() read next came from this
        // back press and not from an earlier call.
        home.runJavascript("none()")
        surveys.onBackPressed()
        assertEquals("homeFocus()", js(home))
        assertTrue(surveys.isFinishing)
    }

    @Test
    fun cytaTroSurveyPageClosingItselfReachesThePage() {
        val home = start()
        CytaTroStarter(home, home).run()
        val surveys = Robolectric.buildActivity(SurveysActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The survey page is the second child of the content frame's first child. A different
        // layout would make these casts throw.
        val page = (surveys.window.decorView.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as android.view.ViewGroup).getChildAt(1) as WebView
        home.runJavascript("none()")
        // Calling the chrome client's onCloseWindow is what a page closing its own window
        // triggers, so this path also ends with homeFocus().
        shadowOf(page).webChromeClient.onCloseWindow(page)
        assertEquals("homeFocus()", js(home))
        assertTrue(surveys.isFinishing)
    }

    @Test
    fun bannerLoaderShowsTheBannerAndTheDestroyerHidesIt() {
        val home = start()
        val container = home.findViewById<FrameLayout>(R.id.bannerContainer)!!
        IronSourceBannerLoader(home, home).run()
        assertEquals(View.VISIBLE, container.visibility)
        // The view held in home.banner is the container's first child right after the loader runs,
        // and the container is visible.
        assertSame(home.banner, container.getChildAt(0))
        // The ad service has no banner to show: the container is emptied.
        shadowOf(getMainLooper()).idle()
        // Once the looper runs the ad service's no-fill callback, the banner is removed again.
        assertEquals(0, container.childCount)
        IronSourceBannerDestroyer(home).run()
        // The destroyer leaves the container INVISIBLE rather than GONE, so it keeps its place in
        // the layout.
        assertEquals(View.INVISIBLE, container.visibility)
    }

    @Test
    fun aRewardedAdRequestReachesTheWaterfall() {
        // A waterfall with one IronSource network that may show one ad per round.
        server.enqueue(MockResponse().setBody("""{"has_data":1,"data":{"rewarded":[{"network_name":"ironsource","app_key":"k","zone_key":"z","shows_per_round":1}]}}"""))
        val home = start()
        val progress = home.findViewById<View>(R.id.progressBar)!!
        // Called on the main thread, runOnUiThread runs the runnable at once.
        home.runOnUiThread(ShowRewardedAdWithProgress(home))
        // No network of the waterfall has an ad: the progress bar goes and the page hears it.
        assertEquals("playForPointsStatus(0, 1)", js(home))
        assertEquals(View.GONE, progress.visibility)
        home.showProgressBar()
        // showProgressBar() first, so a GONE bar afterwards shows that ShowRewardedAd hid it
        // itself.
        ShowRewardedAd(home).run()
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun theWaterfallsCallbacksTellThePageTheStatus() {
        val home = start()
        // IronSource calls the rewarded video listener that the waterfall registered.
        val listener = IronSource.rewardedVideoListener
        listener.onRewardedVideoAdRewarded(Placement())
        // The rewarded status carries a leading space before the 1, and the comparison is exact.
        assertEquals("playForPointsStatus( 1, 1)", js(home))
        home.runJavascript("none()")
        listener.onRewardedVideoAdClosed()
        // Closing and a failed show both report 0. The page is reset between them so each status
        // is read from its own callback.
        assertEquals("playForPointsStatus(0, 1)", js(home))
        home.runJavascript("none()")
        listener.onRewardedVideoAdShowFailed(IronSourceError(520, "Show failed"))
        assertEquals("playForPointsStatus(0, 1)", js(home))
    }

    @Test
    fun minoLinReadyTellsThePageItCanShow() {
        val home = start()
        val webView = MinoLin.orchestrator!!.orcaWebView
        // Polls for up to 300 rounds of 10 ms, about three seconds, for the orchestrator's WebView
        // to register its "Android" interface. It idles the main looper each round so posted work
        // can run; once the interface is there, the remaining rounds do nothing.
        repeat(300) {
            if (shadowOf(webView).getJavascriptInterface("Android") == null) { Thread.sleep(10); shadowOf(getMainLooper()).idle() }
        }
        (shadowOf(webView).getJavascriptInterface("Android") as TRJSInterface).sdkInitialized("{}")
        // The interface's sdkInitialized call reaches HomeActivity's page as canShowMinoLin(0, 1).
        assertEquals("canShowMinoLin(0, 1)", js(home))
    }
}
