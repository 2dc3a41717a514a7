/*
 * Drives HomeActivity under Robolectric by handing URLs to the WebViewClient of the main page and
 * of other WebViews, as page links would arrive, then checks the intents, dialogs, fragments,
 * loaded URLs and JavaScript that follow. Each test gets a freshly set-up HomeActivity from start,
 * and clear destroys the DataBox singleton afterwards. The helper send runs
 * shouldOverrideUrlLoading and then drains the main looper, so work a command posts is done before
 * assertions read the shadows. js, url and top read the last evaluated script, the last loaded URL
 * and the view of the fragment now in homeFrame.
 */
package com.talletec.featurepoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.talletec.featurepoints.ui.home.HomeActivity;
import com.talletec.featurepoints.utils.Constants;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.xwalk.core.XWalkView;

/** The main page's commands, sent as the page sends them, reach HomeActivity and give their results. */
@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {

    /**
     * Rebuilt before every test; page is home's mWebView, the main page that most commands are
     * sent from.
     */
    private HomeActivity home;
    private XWalkView page;

    @Before
    public void start() {
        // setupActivity runs the activity through create, start and resume, so the fragment and
        // its WebView clients exist before the first command is sent.
        home = Robolectric.setupActivity(HomeActivity.class);
        page = home.mWebView;
    }

    @After
    public void clear() {
        // Tests fill DataBox through getInstance with bar buttons or table data; destroying it
        // after each test keeps those values out of the next one.
        DataBox.getInstance().destroy();
    }

    /**
     * Returns true when the client consumed the URL itself and false when it lets the WebView load
     * it; idling the main looper afterwards runs whatever the command posted, such as fragment
     * changes or scripts.
     */
    private static boolean send(WebView view, String url) {
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String js(WebView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    private static String url(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * After an overlay or pushed page is added to homeFrame, this returns that fragment's view,
     * not the home one.
     */
    private View top() {
        return home.getFragmentManager().findFragmentById(R.id.homeFrame).getView();
    }

    /**
     * Fails with the URL as message if the client did not consume it; getNextStartedActivity
     * removes the intent from the shadow's queue, so each call sees only the activity this command
     * started.
     */
    private Intent sent(String url) {
        assertTrue(url, send(page, url));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void scriptsRunInTheMainPage() {
        home.runJavascript("homeFocus()");
        assertEquals("homeFocus()", js(page));
    }

    @Test
    public void commandsStartActivitiesWithTheirExtras() throws Exception {
        // command: URLs carry their arguments as a query after '?'; videoURL arrives as the "url"
        // extra.
        Intent video = sent("command:playvideo?videoURL=http://v.example/a.mp4");
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://v.example/a.mp4", video.getStringExtra("url"));

        // native: URLs are key=value pairs joined by '&' with no '?'; with exitAfter=1 the main
        // page itself loads exitAfterLink while the browser activity opens.
        Intent browser = sent("native:openBrowserLink=1&link=" + enc("http://b.example/?x=1") + "&title=Offer%20A&exitAfter=1&exitAfterLink=" + enc("http://r.example/done"));
        assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://b.example/?x=1", browser.getStringExtra("url"));
        assertEquals("Offer A", browser.getStringExtra("title"));
        assertEquals("http://r.example/done", url(page));

        // A launch parameter on an ordinary https URL turns it into an intent; "%40" in "to"
        // decodes to '@' in the mailto address.
        Intent mail = sent("https://x.example/?launch=email&to=help%40x.example&subject=Hi&body=a%20b");
        assertEquals("mailto:help@x.example", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("a b", mail.getStringExtra(Intent.EXTRA_TEXT));

        Intent sms = sent("https://x.example/?launch=sms&to=555&body=code%201");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555", sms.getDataString());
        assertEquals("code 1", sms.getStringExtra("sms_body"));

        // Store links, a launch=1 link and the messenger scheme all leave as ACTION_VIEW with the
        // URL unchanged as data.
        for (String link : Arrays.asList("market://details?id=a", "https://play.google.com/store/apps?id=a",
                "https://x.example/go?launch=1", "fb-messenger://user/1")) {
            Intent view = sent(link);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }
        // These links leave the bglayout spinner visible; aStoreLinkWithNoStoreAppHidesTheSpinner
        // shows the case where it is hidden.
        assertEquals(View.VISIBLE, top().findViewById(R.id.bglayout).getVisibility());

        assertEquals("https://o.example/", sent("native:openLink=1&link=" + enc("https://o.example/")).getDataString());
        assertEquals("com.google.android.gms", sent("command:googlesettings").getPackage());
    }

    @Test
    public void tabLoadsTheBarButtonsPage() {
        // grid is index 0 with default settings and web is index 1, so tab=1 selects web by its
        // position in the list.
        BarButton grid = new BarButton();
        BarButton web = new BarButton();
        web.setUseWebView(true);
        web.setButtonActionUrl("https://x.example/tab1");
        DataBox.getInstance().setBarButtons(Arrays.asList(grid, web));

        send(page, "native:tab=1");
        assertEquals("https://x.example/tab1", url(page));
        // Switching tabs also clears the main page's history.
        assertTrue(shadowOf(page).wasClearHistoryCalled());
    }

    @Test
    public void tabFollowedByOtherParametersLoadsThatTab() {
        BarButton web = new BarButton();
        web.setUseWebView(true);
        web.setButtonActionUrl("https://x.example/tab1");
        DataBox.getInstance().setBarButtons(Arrays.asList(new BarButton(), web));

        // Parameters after tab=1 do not change which tab loads.
        send(page, "native:tab=1&ref=menu");
        assertEquals("https://x.example/tab1", url(page));
    }

    @Test
    public void aStoreLinkWithNoStoreAppHidesTheSpinner() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device without a store app; the link is still consumed and the spinner becomes
        // INVISIBLE.
        shadowOf(home.getApplication()).checkActivities(true);
        assertTrue(send(page, "market://details?id=a"));
        assertEquals(View.INVISIBLE, top().findViewById(R.id.bglayout).getVisibility());
    }

    @Test
    public void aPageOfAnotherHostGetsNoNativeAction() {
        // A WebViewFragment on the app's own host, added over homeFrame, gives a second WebView
        // with its own client to test alongside the main page.
        WebViewFragment fragment = new WebViewFragment();
        fragment.setUrl("https://rewards-app.example/feature/points?solo=1&native=1");
        home.getFragmentManager().beginTransaction().add(R.id.homeFrame, fragment).commitNow();
        WebView other = fragment.getView().findViewById(R.id.webViewForFragment);
        // Once either view shows another host, command and launch URLs return false and start
        // nothing, while store links are still consumed and opened.
        for (WebView view : Arrays.asList(page, other)) {
            view.loadUrl("https://other.example/");
            assertFalse(send(view, "command://exit"));
            assertFalse(send(view, "https://other.example/?launch=sms&to=555&body=code"));
            assertEquals(null, shadowOf(home).getNextStartedActivity());
            assertTrue(send(view, "market://details?id=a"));
            assertEquals("market://details?id=a", shadowOf(home).getNextStartedActivity().getDataString());
        }
        assertFalse(home.isFinishing());
        // Back on the rewards host, the same exit command is honoured and finishes the activity.
        other.loadUrl("https://rewards-app.example/feature/points");
        send(other, "command://exit");
        assertTrue(home.isFinishing());
    }

    @Test
    public void overlaysOpenAndClose() {
        // With the booleans false then true the overlay shows the rotate view and closes on
        // overlayClosed=1, leaving no back stack entry.
        home.loadWebView("https://o.example/1", TravelInfo.TravelType.overlayUrl, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        WebView overlay = top().findViewById(R.id.xWalkView);
        assertEquals("https://o.example/1", url(overlay));
        assertEquals(View.VISIBLE, top().findViewById(R.id.rotate).getVisibility());
        assertTrue(send(overlay, "https://o.example/?overlayClosed=1"));
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());

        // With the booleans true then false, overlayClosed=1 is not consumed and the overlay stays
        // on the back stack; reauthenticate=1 closes it and reloads Constants.homeUrl() in the
        // main page.
        home.loadWebView("https://o.example/2", TravelInfo.TravelType.overlayUrl, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        overlay = top().findViewById(R.id.xWalkView);
        assertFalse(send(overlay, "https://o.example/?overlayClosed=1"));
        assertEquals(1, home.getFragmentManager().getBackStackEntryCount());
        assertTrue(send(overlay, "https://o.example/?reauthenticate=1"));
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
        assertEquals(Constants.homeUrl(), url(page));

        home.loadWebView("https://o.example/3", TravelInfo.TravelType.push, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A push page is popped by dismissOverlay=1.
        assertTrue(send(top().findViewById(R.id.xWalkView), "https://o.example/?dismissOverlay=1"));
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());

        home.loadWebView("https://o.example/4", TravelInfo.TravelType.push, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the pushed page instead of finishing the activity.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
        assertFalse(home.isFinishing());
    }

    @Test
    public void overlayByIdRunsInTheMainPage() {
        // The apostrophe checks escaping: "it's" must reach the single-quoted script string as
        // it\'s.
        DataBox.getInstance().setTableData("{\"tables\":[\"it's\"]}");
        TravelInfo travel = new TravelInfo(TravelInfo.TravelType.overlayId, "");
        travel.SetTravelID("5");
        travel.ProcessTravel(home);
        // The script defines natCallData only when it is undefined, then calls showAppOverlay with
        // the travel ID "5" in double quotes.
        assertTrue(url(page).startsWith("javascript:if (typeof natCallData === 'undefined') { var str = '{\"tables\":[\"it\\'s\"]}';"));
        assertTrue(url(page).endsWith("showAppOverlay(natCallData.tables, \"5\");"));
    }

    @Test
    public void webOverlayShowsAndClosesTheDialog() {
        // The webOverlay URL itself loads in the dialog WebView, sent with a fixed referer header.
        assertTrue(send(page, "https://w.example/?webOverlay=1"));
        View frame = top().findViewById(R.id.dialogWebViewFrame);
        WebView dialog = frame.findViewById(R.id.dialogWebView);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("https://w.example/?webOverlay=1", url(dialog));
        assertEquals("http://www.rewardsite.example", shadowOf(dialog).getLastAdditionalHttpHeaders().get("referer"));

        // Closing hides the frame with GONE, blanks the dialog with about:blank and sends the main
        // page a focus event script.
        assertTrue(send(dialog, "https://w.example/?closeWebOverlay=1"));
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals("about:blank", url(dialog));
        assertTrue(js(page).contains("FocusEvent('focus')"));
    }

    @Test
    public void openUrlShowsTheDialogThatRedirectsOnClose() throws Exception {
        send(page, "command:openURL?urlToOpen=" + enc("https://offer.example/t") + "&completedURL=" + enc("https://r.example/completed"));
        CPDialog dialog = (CPDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("https://offer.example/t", url(web));
        // The close cross is checked only after onPageFinished, the point at which the test
        // expects it to be VISIBLE.
        shadowOf(web).getWebViewClient().onPageFinished(web, url(web));
        View cross = find(dialog.getWindow().getDecorView(), android.widget.ImageView.class);
        assertEquals(View.VISIBLE, cross.getVisibility());
        // Clicking the cross dismisses the dialog and the main page loads completedURL.
        cross.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("https://r.example/completed", url(page));
    }

    /**
     * Depth-first, self first, children in index order; returns the first view of the type or null
     * when the tree holds none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void exitFinishesAndSignInTellsItIsMissing() {
        send(page, "command:fbLogin?actionDetails=a");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.sign_in_unavailable), shadowOf(alert).getMessage());
        // Dismissing first means the next isShowing can only pass for a new dialog from
        // googleplus, since getLatestAlertDialog would otherwise still return this dismissed one.
        alert.dismiss();
        send(page, "command:googleplus?actionDetails=a");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        send(page, "command://exit");
        assertTrue(home.isFinishing());
    }

    @Test
    public void loadErrorWarnsOnlyWhenOffline() {
        // Robolectric reports an active network by default, so a load error shows no alert until
        // the active network is set to null.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "failed", "https://x.example/");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "failed", "https://x.example/");
        // Fully qualified because the imported Constants is the one in the utils package.
        assertEquals(com.talletec.featurepoints.Constants.NetworkUnreachable,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void linkCheckerFollowsTheOfferAndReportsToThePage() throws Exception {
        // Loads the link in linkCheckerWebView and keeps offerId 7 for the reports sent back to
        // the main page.
        send(page, "native:restartLinkChecker=1&offerId=7&link=" + enc("http://offer.example/a"));
        WebView checker = top().findViewById(R.id.linkCheckerWebView);
        assertEquals("http://offer.example/a", url(checker));

        // An http redirect is recorded but not consumed, so it loads; the market link is consumed
        // and ends the check with offerValid('7', visited links, 0).
        assertFalse(send(checker, "http://redirect.example/b"));
        assertTrue(send(checker, "market://details?id=z"));
        String links = "['http://offer.example/a','http://redirect.example/b','market://details?id=z']";
        assertEquals("offerValid('7', " + links + ", 0);", js(page));
        send(page, "native:getLinks=1");
        assertEquals("returnLinks(" + links + ");", js(page));
        // A timeout reports the same link list with 1 as the last argument.
        send(page, "native:checkerTimedOut=1");
        assertEquals("offerValid('7', " + links + ", 1);", js(page));

        send(page, "native:setRegEx=1&regEx=" + enc("^https://shop"));
        assertTrue(send(checker, "https://shop.example/"));
        send(page, "native:stopLinkChecker=1&postResult=1");
        assertTrue(js(page).startsWith("offerValid('7', ['http://offer.example/a'"));

        // The captured image reaches the page as a string argument to linkCheckerImageData.
        send(page, "native:captureCheckerImage=1");
        assertTrue(js(page).startsWith("linkCheckerImageData('iVBOR"));

        // Running AsyncTask work inline means the callback is already posted when the main looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The checker registers a JavaScript interface named "android"; onData is invoked by
        // reflection as a page script would call it.
        Object bridge = shadowOf(checker).getJavascriptInterface("android");
        Method onData = bridge.getClass().getMethod("onData", String.class);
        send(page, "native:runCheckerScript=1&script=" + enc("document.title") + "&callback=gotTitle&encode=0");
        assertEquals("document.title", js(checker));
        // The result reaches the callback with apostrophes escaped: Shop 'A' becomes
        // gotTitle('Shop \'A\'').
        onData.invoke(bridge, "Shop 'A'");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gotTitle('Shop \\'A\\'');", js(page));

        send(page, "native:getPageStopData=1&script=" + enc("location.href"));
        // For getPageStopData the script result arrives form-encoded, so "a b" is passed as 'a+b'.
        onData.invoke(bridge, "a b");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js(page).startsWith("getPageStopData('iVBOR"));
        assertTrue(js(page).endsWith("', 'a+b');"));

        // History is cleared at the main page's next onPageFinished, which the test triggers by
        // hand.
        send(page, "native:clearTravelHistory=1");
        shadowOf(page).getWebViewClient().onPageFinished(page, url(page));
        assertTrue(shadowOf(page).wasClearHistoryCalled());
    }
}
