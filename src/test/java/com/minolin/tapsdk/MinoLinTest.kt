/*
 * Drives the MinoLin SDK under Robolectric through its orchestrator WebView, with no real page
 * involved. initialize starts the SDK and waits until the WebView has loaded the orchestrator URL.
 * page then plays the page's side by calling the "Android" bridge directly, and lastScript reads
 * the JavaScript the SDK sent back. Because MinoLin is one process-wide object, setUp clears its
 * orchestrator, observer, response flag and state before each test. Errors and ready calls are
 * gathered in fields that the tests check afterwards.
 */
package com.minolin.tapsdk

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.DialogInterface
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper.getMainLooper
import android.os.Message
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toolbar
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRJSInterface
import com.minolin.tapsdk.callback.TRSdkReadyCallback
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.state.SdkStateHolder
import com.minolin.tapsdk.webview.TRWebViewActivity
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MinoLinTest {
    /**
     * Supplies only a base URL for the orchestrator; no responses are queued, because the shadow
     * WebView records the loaded URL rather than fetching it.
     */
    private val server = MockWebServer()
    /**
     * Each error passed to errorCallback is appended in order, so tests can compare the full
     * sequence of error codes.
     */
    private val errors = mutableListOf<TRError>()
    private val errorCallback = object : TRErrorCallback {
        override fun onMinoLinDidError(trError: TRError) { errors += trError }
    }
    /**
     * Counts calls to the ready callback that initialize registers.
     */
    private var ready = 0
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // MinoLin is one object for the process: each test starts it afresh.
        MinoLin.orchestrator = null
        // These fields and the private state holder, reached by reflection, would otherwise carry
        // state over from an earlier test.
        MinoLin.lifecycleObserver = null
        MinoLin.orcaCanRespond = false
        (MinoLin::class.java.getDeclaredField("sdkStateHolder").apply { isAccessible = true }.get(MinoLin) as SdkStateHolder).state = null
        server.start()
        // Points the SDK at the mock server, so the loaded URL can be checked against
        // server.url("/").
        MinoLin.orchestratorUrl = server.url("/").toString()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The shadow active network gets the internet capability, so the SDK finds the device
        // online.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun initialize(options: TapInitOptions? = null): WebView {
        MinoLin.initialize("token-1", "user-1", activity, errorCallback = errorCallback, options = options,
            sdkReadyCallback = object : TRSdkReadyCallback { override fun onMinoLinSdkReady() { ready++ } })
        // Taken right after initialize returns, so the WebView exists before its URL is loaded.
        val webView = MinoLin.orchestrator!!.orcaWebView
        // The URL is built on the IO dispatcher and loaded back on the main thread.
        repeat(300) {
            // Waits at most 300 rounds of 10 ms, about 3 s, running the main looper each round so
            // the posted load can run; if the time runs out the WebView is returned anyway and the
            // test's assertions fail.
            if (shadowOf(webView).lastLoadedUrl == null) { Thread.sleep(10); shadowOf(getMainLooper()).idle() }
        }
        return webView
    }

    /** Calls the bridge "Android" as the orchestrator page does. */
    private fun page(webView: WebView, call: TRJSInterface.() -> Unit) {
        (shadowOf(webView).getJavascriptInterface("Android") as TRJSInterface).call()
        // Bridge methods may post work to the main thread, so the looper runs before the test
        // checks anything.
        shadowOf(getMainLooper()).idle()
    }

    private fun lastScript(webView: WebView): String {
        // Posted evaluateJavascript calls run first; only the latest script is returned, so each
        // assertion checks only the most recent call.
        shadowOf(getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun initializeLoadsTheOrchestratorUrlWithItsParameters() {
        // The init options are passed in, but only the query parameters listed below are checked.
        val url = Uri.parse(shadowOf(initialize(TapInitOptions(mapOf("level" to 3)))).lastLoadedUrl)
        assertEquals(server.url("/").toString(), url.toString().substringBefore('?'))
        val expected = mapOf("api_token" to "token-1", "sdk_platform" to "android", "sdk_version" to "3.2.4",
            "dev_platform" to "android", "dev_version" to "3.2.4", "user_identifier" to "user-1",
            "locale" to Locale.getDefault().language, "manual_init" to "1")
        expected.forEach { (key, value) -> assertEquals(key, value, url.getQueryParameter(key)) }
        // Dimensions must look like two numbers joined by "x", with digits and dots only.
        assertTrue(url.getQueryParameter("display_dimensions")!!.matches(Regex("[0-9.]+x[0-9.]+")))
        // Makes sure a missing device identifier did not end up in the URL as the text "null".
        assertNotEquals("null", url.getQueryParameter("device_identifier"))
    }

    @Test
    fun thePagesInitCallbackMakesTheSdkReady() {
        val webView = initialize()
        assertEquals(0, ready)
        page(webView) { placementLoaded("""{"tag":"wall"}""") }
        // A loaded placement is not yet showable while the SDK is uninitialised.
        assertFalse(MinoLin.canShowContentForPlacement("wall", errorCallback))
        page(webView) { sdkInitialized("""{"user_identifier":"user-1"}""") }
        assertEquals(1, ready)
        // Right after init the SDK sends storeSecret with this exact literal.
        assertEquals("storeSecret('YOUR_SDK_SECRET')", lastScript(webView))
        assertTrue(MinoLin.canShowContentForPlacement("wall", errorCallback))
        // Critical memory pressure is told to the page.
        activity.application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        assertEquals("outOfMemoryWarning()", lastScript(webView))
    }

    @Test
    fun theAppGoingToTheBackgroundAndBackIsToldToThePage() {
        // The manifest's androidx.startup provider starts ProcessLifecycleOwner, as on a device.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java,
            "com.talletec.featurepoints.androidx-startup")
        // A controller is kept, unlike in setUp, so the test can move this activity through its
        // lifecycle.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        val webView = initialize()
        page(webView) { sdkInitialized("{}") }
        controller.pause().stop()
        // ProcessLifecycleOwner sends the stop only after a short delay, so the looper is advanced
        // a second; the return to the foreground needs no wait.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals("appDidEnterBackground()", lastScript(webView))
        controller.start().resume()
        assertEquals("appDidBecomeActive()", lastScript(webView))
    }

    @Test
    fun aReportedPlacementOpensTheSurveyWallWithItsConfiguration() {
        val webView = initialize()
        page(webView) {
            sdkInitialized("{}")
            placementLoaded("""{"tag":"wall"}""")
            // The hashes given here for "wall" are the ones the Reload button later adds to the
            // URL.
            securityHashesLoaded("""[{"placement_tag":"wall","sec_token":"t1","sec_timestamp":"99"}]""")
        }
        val shown = mutableListOf<String>()
        val contentCallback = object : TRContentCallback {
            override fun onMinoLinContentShown(placementTag: String) { shown += placementTag }
            override fun onMinoLinContentDismissed(placementTag: String) {}
        }
        MinoLin.showContentForPlacement("wall", activity.application, contentCallback, errorCallback = errorCallback)
        assertEquals("showContentForPlacement('wall', '')", lastScript(webView))

        val configuration = """{"webview":{"scrolling":1},"navigationBar":{"title":"Surveys","backgroundColor":"#336699",
            "abandonNavItem":{"title":"Leave?","abandonModal":{"actionTitle":"Leave","dismissTitle":"Stay"}}}}"""
        page(webView) { presentContent(configuration); contentShown("wall") }
        assertEquals(listOf("wall"), shown)
        // The content activity is started from the application context, so it is looked up on the
        // application's shadow.
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(TRWebViewActivity::class.java.name, intent.component!!.className)
        assertEquals(configuration, intent.getStringExtra("configuration"))

        val wall = Robolectric.buildActivity(TRWebViewActivity::class.java, intent).setup().get()
        // The toolbar is taken to be the first child of the WebView's container.
        val toolbar = (wall.webView.parent as ViewGroup).getChildAt(0) as Toolbar
        assertEquals("Surveys", toolbar.title)
        // Reload adds the placement's security token to an offers URL.
        wall.webView.loadUrl("https://offers.example/router/offers?a=1")
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { (it as? TextView)?.text == "Reload" }.performClick()
        val reloaded = Uri.parse(shadowOf(wall.webView).lastLoadedUrl)
        // The existing parameter a=1 stays, and the token and timestamp from securityHashesLoaded
        // are added.
        assertEquals(listOf("1", "t1", "99"), listOf("a", "sec_token", "sec_timestamp").map { reloaded.getQueryParameter(it) })
        // Once the page shows the abandon button, back asks first; abandoning loads the URL that the page answers.
        page(webView) { webViewStateChanged("ShowAbandonButton") }
        wall.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("abandonSurvey()", lastScript(webView))
        // The page's answer comes back JSON-quoted, and the content WebView loads it without the
        // quotes.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"https://offers.example/next\"")
        assertEquals("https://offers.example/next", shadowOf(wall.webView).lastLoadedUrl)
        page(webView) { webViewStateChanged("CloseWebView") }
        assertTrue(wall.isFinishing)
        // The whole flow must report no errors.
        assertTrue(errors.isEmpty())
    }

    @Test
    fun aConfigurationWithoutWebviewShowsTheQuickQuestionsDialog() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        val webView = initialize()
        page(webView) { sdkInitialized("{}"); placementLoaded("""{"tag":"qq"}""") }
        MinoLin.showContentForPlacement("qq", activity.application, errorCallback = errorCallback)
        // The page opens a window for the content, then sends the configuration of each orientation.
        val window = Message.obtain(Handler(getMainLooper())).apply { obj = webView.WebViewTransport() }
        shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, window)
        val frame = """{"webview":{"frame":{"width":300,"height":200}}}"""
        // This configuration has portrait and landscape entries and no top-level "webview", which
        // leads to the dialog rather than the content activity.
        page(webView) { presentContent("""{"portrait":$frame,"landscape":$frame}""") }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val density = Resources.getSystem().displayMetrics.density
        // The frame is in dp and the window in pixels: at density 2 the window would be 600 by
        // 400, and the product is truncated by toInt.
        assertEquals((300 * density).toInt() to (200 * density).toInt(), dialog.window!!.attributes.run { width to height })
        assertTrue(errors.isEmpty())

        // The next quick questions come without a new window: the sent message is not bound again.
        dialog.cancel()
        page(webView) { presentContent("""{"portrait":$frame,"landscape":$frame}""") }
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Finishing the screen takes its dialog along.
        activity.finish()
        controller.pause().stop().destroy()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun callsBeforeInitAndUnknownPlacementsGiveTheirErrors() {
        // Before initialize, canShowContentForPlacement and sendUserAttributes each add an error;
        // the list below checks these in order with the later ones.
        assertFalse(MinoLin.canShowContentForPlacement("wall", errorCallback))
        MinoLin.sendUserAttributes(hashMapOf("level" to 3), errorCallback = errorCallback)
        val webView = initialize()
        page(webView) { sdkInitialized("{}") }
        MinoLin.showContentForPlacement("unknown", activity.application, errorCallback = errorCallback)
        page(webView) { placementLoaded("not json"); didError("""{"errorCode":7,"message":"page"}""") }
        // In order: the two calls made before init, the unknown placement, the placement text that
        // is not JSON, and the code the page passed to didError.
        assertEquals(listOf(1002, 1002, 2000, 1005, 7), errors.map { it.errorCode })
    }

    @Test
    fun userIdentifierAndAttributesReachThePage() {
        // clearPreviousAttributes set here shows up as true in the first sendUserAttributes
        // script.
        val webView = initialize(TapInitOptions(mapOf("level" to 3), clearPreviousAttributes = true))
        page(webView) { orcaReady() }
        // Sent as soon as the orchestrator says it is ready, even before sdkInitialized.
        assertEquals("sendUserAttributes('{\"level\":3}', true)", lastScript(webView))
        page(webView) { sdkInitialized("{}") }
        MinoLin.setUserIdentifier("user-2")
        assertEquals("updateCurrentUser('user-2')", lastScript(webView))
        MinoLin.sendUserAttributes(hashMapOf("name" to "O'Neil"), errorCallback = errorCallback)
        // The JSON sits inside a single-quoted script argument, so the apostrophe in O'Neil is
        // escaped as \'.
        assertEquals("sendUserAttributes('{\"name\":\"O\\'Neil\"}', false)", lastScript(webView))
    }
}
