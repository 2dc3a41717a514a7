/*
 * Hosts a Crosswalk web view that shows the app's pages and turns special URLs those pages
 * navigate to into native actions, such as switching tabs, logging in, sending email or SMS,
 * opening store links, closing overlays and showing a dialog web view. A second, hidden checker
 * view follows an offer link, records every URL it passes through in links, and reports the chain
 * back to the main page through calls such as offerValid, linkFailedLoad and returnLinks. The host
 * activity sets url, travelType, lock and useRotate before onCreateView runs, because that method
 * reads them to pick the background and spinner and to load the first page. Results of scripts run
 * in the checker come back through an onData bridge into javascriptDoneCallback, whose AsyncTask
 * hands them to the UI thread.
 */
package com.talletec.featurepoints;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.talletec.featurepoints.ui.home.HomeActivity;
import com.talletec.featurepoints.utils.Constants;

import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Implements RestfulRequest.OnTaskCompleted so that HTML fetched by a request is rendered in the
 * main view through travelToHTML.
 */
public class CrossWalkFragment extends Fragment implements RestfulRequest.OnTaskCompleted{

    private XWalkView mXWalkView;
    /**
     * When true, overlay pages keep a white background, and an overlayClosed=1 navigation is left
     * to the web view instead of dismissing the overlay.
     */
    private boolean lock;
    /**
     * The URL given to setUrl or last loaded by travelTo; its host is what isOtherHost treats as
     * this fragment's own host.
     */
    private String url;
    private TravelInfo.TravelType travelType;
    /**
     * True only when setUrl received the home URL.
     */
    private boolean setForID;
    private boolean useRotate;
    /**
     * Set once a store intent has started, so that onResume can hide the spinner that was shown
     * for it.
     */
    private boolean storeOpened;
    /**
     * Receives the result of the latest checker script; each callCheckerJavascript call replaces
     * the previous task.
     */
    private JavascriptDoneTask javascriptDoneCallback;

    private XWalkView linkCheckerWebView;
    /**
     * Set by startLinkChecker and consumed by onResume, which calls the page's goHome() once.
     */
    private Boolean isLinkChecking = false;
    /**
     * True between load start and load finish in the checker view; the polling task in makeTimer
     * reads it.
     */
    private Boolean linkCheckerLoading = false;
    /**
     * Set when a navigated URL carries clearTravelHistory=1; the next finished load clears the
     * history and resets the flag.
     */
    private Boolean clearHistoryOnLoadFinished = false;
    /**
     * Redirect chain of the current check: the decoded start URL first, then each URL the checker
     * is asked to load.
     */
    private ArrayList<String> links;
    private String currentOfferID;
    private String matchListPattern = "^.{0,9}itms|^.{0,9}itunes|^.{0,9}play.google|^.{0,9}market";
    private Timer timer = new Timer();

    /**
     * Inflated layout; it holds the main view, the checker view, the dialog frame and the spinner
     * layer.
     */
    private View rootView;
    /**
     * Full-size layer behind the spinner image; showLoading brings it to the front and hideLoading
     * hides it.
     */
    private LinearLayout rotateLayer ;
    private ImageView rotate;

    public CrossWalkFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cross_walk, container, false);

        mXWalkView = (XWalkView) rootView.findViewById(R.id.xWalkView);

        // Resource client for the main view; it handles load completion, errors and every
        // navigation the page attempts.
        class MyResourceClient extends XWalkResourceClient {

            MyResourceClient(XWalkView view) {
                super(view);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                // The clear happens only after the flagged page has finished loading, so Back
                // cannot return to pages before it.
                if (clearHistoryOnLoadFinished) {
                    clearHistoryOnLoadFinished = false;
                    mXWalkView.getNavigationHistory().clear();
                }

                // An unlocked overlay is transparent so the screen beneath shows through; every
                // other case is painted white, the same rule onCreateView applies.
                if (!lock && (travelType == TravelInfo.TravelType.overlayUrl ||travelType == TravelInfo.TravelType.overlayId)){
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                else {
                    rootView.setBackgroundColor(Color.WHITE);
                    view.setBackgroundColor(Color.WHITE);
                }

                // Ends the spinner that onCreateView started when useRotate is set.
                if (useRotate)
                    hideLoading();

                view.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                // Stays 0 when the tab value can't be decoded or parsed; the finally block still
                // calls moveTab, so a bad value selects tab 0.
                int tabTo = 0;

                // A page of another host than the one opened here gets no native action; only its
                // store links still open the store.
                if (isOtherHost(view.getUrl()) && !url.contains("market://") && !url.contains("play.google.com"))
                    return super.shouldOverrideUrlLoading(view, url);

                // Reads the value after the last "tab=" up to the next '&'. For example,
                // "…tab=3&x=1" gives "3" and moveTab(3). Navigation handling then goes on to the
                // checks below.
                if (url.contains("tab=")){
                    try {
                        String tabS = URLDecoder.decode(url.substring(url.lastIndexOf("tab=")+4).split("&")[0],"UTF-8");
                        tabTo = Integer.parseInt(tabS);
                    } catch (UnsupportedEncodingException | NumberFormatException ex) {
                        Log.e("***", " "+ex.getMessage());
                    }
                    finally {
                        moveTab(tabTo);
                    }
                }
                // This only sets the flag; the URL is still handled by the branches below.
                String clearTravelHistory = Lib.getItemForQuery(url, "clearTravelHistory");
                if (clearTravelHistory.equals("1")){
                    clearHistoryOnLoadFinished = true;
                }

                // Native commands may carry several flags at once, and each matching block below
                // runs in source order. overlayClosed URLs are excluded here so that they reach
                // the lock-aware branch further down.
                if (url.startsWith("native:") && !url.contains("overlayClosed")) {
                    try {
                        Boolean checkOverlayAction = true;
                        String restartLinkChecker = Lib.getItemForQuery(url, "restartLinkChecker");
                        String openLink = Lib.getItemForQuery(url, "openLink=");
                        String checkerTimedOut = Lib.getItemForQuery(url,"checkerTimedOut");
                        String stopLinkChecker = Lib.getItemForQuery(url,"stopLinkChecker");
                        String getLinks = Lib.getItemForQuery(url, "getLinks");
                        String setRegEx = Lib.getItemForQuery(url, "setRegEx");
                        String captureCheckerImage = Lib.getItemForQuery(url, "captureCheckerImage");
                        String runCheckerScript = Lib.getItemForQuery(url, "runCheckerScript");
                        String getPageStopData = Lib.getItemForQuery(url, "getPageStopData");
                        String openBrowserLink = Lib.getItemForQuery(url, "openBrowserLink");

                        // Screenshots the checker view and passes the Base64 image to the page's
                        // linkCheckerImageData function.
                        if (captureCheckerImage.equals("1")) {
                            checkOverlayAction = false;
                            Bitmap map = Lib.getBitmapFromView(linkCheckerWebView,getActivity().getWindowManager());
                            String encodedMap = Lib.bitmapToBase64(map);
                            String callbackScript =  "linkCheckerImageData('" + encodedMap + "');";
                            callJavaScript(callbackScript);
                        }

                        // Stops the checker load, decodes the script and runs it in the checker
                        // view. The script's result comes back through onData, or as "" at once if
                        // there is no checker view. It is URL-encoded unless encode=0 is passed,
                        // and is then handed to the page function named by callback.
                        if (runCheckerScript.equals("1")) {
                            checkOverlayAction = false;
                            linkCheckerWebView.stopLoading();
                            String script = Lib.getItemForQuery(url, "script");
                            script = URLDecoder.decode(script, "UTF-8");
                            final String callback = Lib.getItemForQuery(url, "callback");
                            final String encode = Lib.getItemForQuery(url, "encode");

                            final Boolean doEncode = !encode.equals("0");

                            callCheckerJavascript(script, new JavascriptDoneTask(new JSCallbackInterface() {
                                @Override
                                public void onJSFinished(String result) {
                                    try
                                    {
                                        // URLEncoder uses form encoding. For example, a result of
                                        // "a b" becomes "a+b", so the page receives
                                        // callback('a+b').
                                        if (doEncode)
                                            result = URLEncoder.encode(result, "UTF-8");
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("jsChecker","Could not encode result: " + result);
                                    }

                                    // Escaping keeps quotes or line breaks in the result from
                                    // ending the single-quoted literal early.
                                    String script = callback + "('" + escapeJsString(result) + "');";
                                    callJavaScript(script);
                                }
                            }));
                        }

                        // Works like runCheckerScript, but also sends a screenshot of the checker
                        // view. Line breaks are removed from the Base64 text because, unlike the
                        // result, it is not passed through escapeJsString before being placed in a
                        // quoted literal.
                        if (getPageStopData.equals("1")) {
                            checkOverlayAction = false;
                            linkCheckerWebView.stopLoading();
                            Bitmap map = Lib.getBitmapFromView(linkCheckerWebView,getActivity().getWindowManager());
                            String encodedMap = Lib.bitmapToBase64(map).replace("\n", "");
                            String script = Lib.getItemForQuery(url, "script");
                            script = URLDecoder.decode(script, "UTF-8");
                            final String encode = Lib.getItemForQuery(url, "encode");

                            final Boolean doEncode = !encode.equals("0");

                            callCheckerJavascript(script, new JavascriptDoneTask(new JSCallbackInterface() {
                                @Override
                                public void onJSFinished(String result) {
                                    try
                                    {
                                        if (doEncode)
                                            result = URLEncoder.encode(result, "UTF-8");
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("jsChecker","Could not encode result: " + result);
                                    }

                                    String script = "getPageStopData('" + encodedMap + "', '" + escapeJsString(result) + "');";
                                    callJavaScript(script);

                                }
                            }));
                        }

                        // Replaces the store-URL pattern used by later checks. An invalid
                        // expression only makes matchesPattern log and return false.
                        if (setRegEx.equals("1")) {
                            checkOverlayAction = false;
                            String regEx = Lib.getItemForQuery(url, "regEx");
                            matchListPattern = URLDecoder.decode(regEx, "UTF-8");
                        }

                        if (restartLinkChecker.equals("1")) {
                            checkOverlayAction = false;
                            // The link is passed on still encoded; startLinkChecker decodes it.
                            String offerId = Lib.getItemForQuery(url, "offerId=");
                            String link = Lib.getItemForQuery(url, "link=");
                            startLinkChecker(link, offerId);
                        }

                        // Clears the main history and hands the decoded link to whichever app
                        // handles ACTION_VIEW. NEW_TASK starts that app in its own task.
                        if (openLink.equals("1")) {
                            checkOverlayAction = false;
                            mXWalkView.getNavigationHistory().clear();
                            String link = Lib.getItemForQuery(url, "link=");
                            link = URLDecoder.decode(link, "UTF-8");
                            Intent browser = new Intent(Intent.ACTION_VIEW);
                            browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            browser.setData(Uri.parse(link));
                            startActivity(browser);
                        }

                        // Stops the checker and reports the links gathered so far, with the
                        // timed-out argument set to 1.
                        if (checkerTimedOut.equals("1")) {
                            checkOverlayAction = false;
                            linkCheckerWebView.stopLoading();
                            String script = makeCheckValidJS(links, true);
                            callJavaScript(script);
                        }

                        // Always stops the checker, but reports to offerValid only when
                        // postResult=1 is also present.
                        if (stopLinkChecker.equals("1")) {
                            checkOverlayAction = false;
                            linkCheckerWebView.stopLoading();
                            String postResult = Lib.getItemForQuery(url,"postResult");
                            if (postResult.equals("1")) {
                                String script = makeCheckValidJS(links, false);
                                callJavaScript(script);
                            }
                        }

                        if (getLinks.equals("1")) {
                            checkOverlayAction = false;
                            // This local variable shadows the links field; it holds the JavaScript
                            // array literal built from that field.
                            String links = makeCheckValidURLString();
                            String script = "returnLinks(" + links + ");";
                            callJavaScript(script);
                        }

                        if (checkOverlayAction) {
                        }

                        // If decoding fails, the values stay encoded. null values become "". When
                        // exitAfter=1 and exitAfterLink is non-empty, the main view navigates
                        // there before the in-app browser activity opens the link.
                        if (openBrowserLink.equals("1")) {
                            String link = Lib.getItemForQuery(url, "link");
                            String exitAfter = Lib.getItemForQuery(url, "exitAfter");
                            String exitAfterLink = Lib.getItemForQuery(url, "exitAfterLink");
                            String title = Lib.getItemForQuery(url, "title");
                            try {
                                title = URLDecoder.decode(title,"UTF-8");
                                link = URLDecoder.decode(link,"UTF-8");
                                exitAfterLink = URLDecoder.decode(exitAfterLink,"UTF-8");
                            } catch (UnsupportedEncodingException ex) {
                                Log.e("shouldOverrideUrl", " "+ex.getMessage());
                            }

                            if (title == null)
                                title = "";
                            if (link == null)
                                link = "";

                            if (exitAfter.equals("1")) {
                                if (exitAfterLink != null && !exitAfterLink.equals("")) {
                                    travelTo(exitAfterLink);
                                }
                            }
                            startBrowser(link, title);
                        }

                        // Any native: URL is consumed, so the web view never tries to load it.
                        return true;

                    } catch (Exception ex) {
                        // An exception in any command block skips the blocks after it, but the URL
                        // is still consumed.
                        Log.e("CrossWalk", "Cannot get parameters for link checker: " + ex.getMessage());
                        return true;
                    }
                }

                // Every command: URL returns true, including exit and unknown commands, so none of
                // them is loaded as a page.
                if (url.startsWith("command:")){
                    if (url.contains("command://exit")){
                        finishMe();
                    }
                    else if (url.contains("openURL?urlToOpen")) {
                        urlToOpen(url);
                        return true;
                    }
                    else if (url.contains("fbLogin")) {
                        String action = "";
                        try {
                            // The 14 is the length of "actionDetails="; everything after it,
                            // including any later parameters, becomes the action.
                            action = url.substring(url.lastIndexOf("actionDetails=")+14);
                        } catch (Exception ex) {
                            Log.e("CrossWalk","No action provided for fb login.");
                        }
                        fbLogin(action);
                        return true;
                    }
                    else if (url.contains("googleplus")) {
                        String action = "";
                        try {
                            action = url.substring(url.lastIndexOf("actionDetails=")+14);
                        } catch (Exception ex) {
                            Log.e("CrossWalk","No action provided for google login.");
                        }
                        googleplusLogin(action);
                        return true;
                    }
                    else if (url.contains("googlesettings")) {
                        // Tries to open the launcher activity of the Google services package. If
                        // that throws, it falls back to the system Settings screen, and a second
                        // failure is only logged.
                        try {
                            Intent intent = new Intent();
                            intent.setPackage("com.google.android.gms");
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        catch (Exception ex) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception ex2) {
                                Log.e("XWalkView", "Cannot start google services activity: " + ex2.getMessage());
                            }
                        }
                        return true;
                    }
                    else if (url.contains("playvideo")) {
                        try {
                            // The 9 is the length of "videoURL="; the rest of the URL is taken as
                            // the video address.
                            String videoURL = url.substring(url.lastIndexOf("videoURL=")+9);
                            playVideo(videoURL);
                            return true;
                        }
                        catch (Exception ex) {
                            Log.e("CrossWalk","Cannot get video url from: " + url);
                        }

                    }

                    return true;
                }
                else if (url.contains("fb-messenger:")) {
                    startFBMessenger(url);
                    return true;
                }
                else if (url.contains("launch=email&")){
                    sendEmail(url);
                    return true;
                }
                else if (url.contains("launch=sms&to")){
                    sendSMS(url);
                    return true;
                }
                else if (url.contains("dismiss=1")){
                    dismiss();
                    return true;
                }
                else if (url.contains("reauthenticate=1")) {
                    dismiss();
                    return true;
                }
                else if (url.contains("webOverlay=1")) {
                    showExternalDialog(url);
                    return true;
                }
                else if (url.contains("market://") || url.contains("play.google.com")){
                    Lib.applyImageAnimationRotate(rotate);
                    rotateLayer.setVisibility(View.VISIBLE);
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(url));
                    try {
                        startActivity(browser);
                        storeOpened = true;
                    } catch (ActivityNotFoundException ex) {
                        hideLoading();
                        Log.e("CrossWalk", "Cannot open store link: " + ex.getMessage());
                    }
                    return true;
                } else if (url.contains("launch=1")) {
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(url));
                    try {
                        startActivity(browser);
                    } catch (ActivityNotFoundException ex) {
                        Log.e("CrossWalk", "Cannot open link: " + ex.getMessage());
                    }
                    return true;
                }
                else if (url.contains("overlayClosed=1")){
                    //if we are locked, don't do it
                    if (!lock) {
                        // Closes the overlay through the host activity; when locked, returning
                        // false lets the web view load the URL itself.
                        dismissOverlay();
                        return true;
                    }
                    else
                        return false;
                }
                else if (url.contains("dismissOverlay=1")) {
                    dismissOverlay();
                    return true;
                }
                // Any other URL loads normally in the main view.
                return super.shouldOverrideUrlLoading(view, url);
            }

            /**
             * Load errors only ask the host activity to check the network; the page itself is left
             * as it is.
             */
            @Override
            public void onReceivedLoadError (XWalkView view, int errorCode, String description, String failingUrl){
                ((HomeActivity)getActivity()).checkNetworkFromWebview();
            }


        }

        // The client must be set before the first load at the end of this method so that every
        // navigation goes through it.
        mXWalkView.setResourceClient(new MyResourceClient(mXWalkView));
        // Lib.getUserAgent receives the view's default user agent and returns the one this view
        // will send.
        mXWalkView.setUserAgentString(Lib.getUserAgent(mXWalkView.getUserAgentString()));
        // Uses the same background rule as onLoadFinished, so setLock and setTravelType must be
        // called before the view is created.
        if (!lock && (travelType == TravelInfo.TravelType.overlayUrl ||travelType == TravelInfo.TravelType.overlayId)){
            rootView.setBackgroundColor(Color.TRANSPARENT);
            mXWalkView.setBackgroundColor(Color.TRANSPARENT);
        }
        else{
            rootView.setBackgroundColor(Color.WHITE);
            mXWalkView.setBackgroundColor(Color.WHITE);
        }

        rotateLayer = (LinearLayout) rootView.findViewById(R.id.bglayout);
        rotate = (ImageView) rootView.findViewById(R.id.rotate);
        // A white spinner layer hides the page until the first load finishes; without useRotate
        // the layer is hidden straight away.
        if (useRotate)
            showLoading(false);
        else
            hideLoading();


        setupExternalDialog();

        // With no URL from setUrl, nothing loads until travelTo is called.
        if (url != null) {
            travelTo(url);
        }

        return rootView;
    }

    @Override
    public void onPause(){
        super.onPause();

        // The checker is dropped on pause. After that, callCheckerJavascript returns "" at once,
        // and the next startLinkChecker rebinds the layout's checker view through
        // setupLinkChecker.
        if (linkCheckerWebView != null) {
            linkCheckerWebView.stopLoading();
            linkCheckerWebView = null;
        }

        if (mXWalkView != null) {
            // Pauses the page's timers and hides the view while the fragment is not visible;
            // onResume reverses both.
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
            // A synthetic focus event lets the page react to the app coming back to the
            // foreground.
            callJavaScript("var focus = new FocusEvent('focus'); window.dispatchEvent(focus);");
        }
        // A link check started before leaving makes the page's goHome() run once on return.
        if (isLinkChecking) {
            isLinkChecking = false;
            callJavaScript("goHome();");
        }
        if (storeOpened) {
            storeOpened = false;
            hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Crosswalk view when the fragment is destroyed.
        if (mXWalkView != null)
            mXWalkView.onDestroy();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        if (mXWalkView != null)
            mXWalkView.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to the web view so it receives the results of activities it
        // started.
        if (mXWalkView != null)
            mXWalkView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fire-and-forget: the returned value is ignored. mXWalkView must already exist, so this is
     * only usable after onCreateView.
     */
    public void callJavaScript(String script)
    {
        mXWalkView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * The evaluation callback is empty. The script's result comes back only when the page calls
     * android.onData, which fires the stored task. Without a checker view, the task runs with "".
     */
    public void callCheckerJavascript(String script, JavascriptDoneTask callback)
    {
        if (linkCheckerWebView == null)
            callback.execute("");
        else {
            // Only one checker script result can be pending; a new call replaces the earlier task.
            javascriptDoneCallback = callback;
            linkCheckerWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    @JavascriptInterface
    public void onData(String value) {
        if (javascriptDoneCallback != null) {
            // JavaScript bridge calls arrive off the UI thread. Executing the AsyncTask moves the
            // value to onPostExecute on the UI thread before the callback touches any views.
            javascriptDoneCallback.execute(value);
        }
    }

    private void playVideo(String url) {
        ((HomeActivity)getActivity()).startPlayVideoActivity(url);
    }

    private void startBrowser(String url, String title) {
        ((HomeActivity)getActivity()).startExternalBrowserActivity(url, title);
    }

    /**
     * Wires the dialog web view. Its close button and any closeWebOverlay=1 navigation both hide
     * the dialog without redirecting, and each navigation shows a transparent spinner until the
     * page finishes loading.
     */
    private void setupExternalDialog() {
        View dialog = rootView.findViewById(R.id.dialogWebViewFrame);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.dialogCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                hideDialogAndRedirect("");
            }
        });

        WebViewClient client = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                // The spinner is shown before the check; for a close URL, hideDialogAndRedirect
                // hides it again at once.
                showLoading(true);
                if (url.contains("closeWebOverlay=1")) {
                    hideDialogAndRedirect("");
                    return true;
                }
                else {
                    return false;
                }
            }

            @Override
            public void onPageFinished (WebView view, String url) {
                hideLoading();
            }
        };

        WebView dialogWebView = (WebView) dialog.findViewById(R.id.dialogWebView);
        dialogWebView.setWebViewClient(client);
        dialogWebView.getSettings().setJavaScriptEnabled(true);
        dialogWebView.getSettings().setBuiltInZoomControls(true);
        // Starts the dialog page at 100% scale, with built-in zoom controls for the user.
        dialogWebView.setInitialScale(100);
    }

    private void setupLinkChecker() {
        WebViewClient oldLinkCheckWebViewClient = new WebViewClient(){
            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                linkCheckerLoading = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                return overrideUrlLoading(url);
            }

            @Override
            public void onPageFinished (WebView view, String url) {
                linkCheckerLoading = false;
            }

            @Override
            public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error){
                String links = makeCheckValidURLString();
                String script = "linkFailedLoad(" + links + ");";
                callJavaScript(script);
            }

            private boolean overrideUrlLoading(String url) {
                links.add(url);
                if (matchesPattern(url, matchListPattern)) {

                    String script = makeCheckValidJS(links, false);
                    callJavaScript(script);
                    return true;
                }
                return false;
            }
        };
        // The checker is a second Crosswalk view taken from the same layout.
        linkCheckerWebView =  (XWalkView) rootView.findViewById(R.id.linkCheckerWebView);

        class CheckerUIClient extends XWalkUIClient {
            CheckerUIClient(XWalkView view) {
                super(view);
            }

            /**
             * Alert, confirm and prompt dialogs return false and every other dialog type returns
             * true, so the result differs only by message type.
             */
            @Override
            public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url, String message, String defaultValue, XWalkJavascriptResult result) {
                switch(type) {
                    case JAVASCRIPT_ALERT:
                    case JAVASCRIPT_CONFIRM:
                    case JAVASCRIPT_PROMPT:
                        return false;
                    default:
                        return true;
                }
            }
        }

        linkCheckerWebView.setUIClient(new CheckerUIClient(linkCheckerWebView));

        class CheckerResourceClient extends XWalkResourceClient {

            CheckerResourceClient(XWalkView view) {
                super(view);
            }

            /**
             * linkCheckerLoading tracks whether the checker is mid-load.
             */
            @Override
            public void onLoadStarted(XWalkView view, String url) {
                linkCheckerLoading = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                return overrideUrlLoading(url);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                linkCheckerLoading = false;
            }

            /**
             * Any load error in the checker reports the whole chain gathered so far to the page's
             * linkFailedLoad.
             */
            @Override
            public void onReceivedLoadError (XWalkView view,final int errorCode, final String description, final String failingUrl) {
                String links = makeCheckValidURLString();
                String script = "linkFailedLoad(" + links + ");";
                callJavaScript(script);
            }

            /**
             * Each URL is added before the test, so a reported chain ends with the matching store
             * URL. A match stops the checker and calls offerValid with timed-out 0; a non-matching
             * redirect loads normally and the chain keeps growing.
             */
            private boolean overrideUrlLoading(String url) {
                links.add(url);
                if (matchesPattern(url, matchListPattern)) {

                    String script = makeCheckValidJS(links, false);
                    callJavaScript(script);
                    return true;
                }
                return false;
            }

        }

        linkCheckerWebView.setResourceClient(new CheckerResourceClient(linkCheckerWebView));

        // Exposed to checker pages as "android" with both the Crosswalk and the platform
        // annotation, so scripts can call android.onData(value) to return results.
        class JsInterface {
            public JsInterface() {
            }

            @org.xwalk.core.JavascriptInterface
            @JavascriptInterface
            public void onData(String value) {
                if (javascriptDoneCallback != null) {
                    javascriptDoneCallback.execute(value);
                }
            }
        }
        linkCheckerWebView.addJavascriptInterface(new JsInterface(),"android");
    }

    /**
     * Decodes the link first; a decoding failure is only logged and leaves the previous check as
     * it was. The checker view is created on first use, then the chain, the offer ID and
     * isLinkChecking are reset before the load begins.
     */
    public void startLinkChecker(String url, String offerId) {
        try {
            String s = URLDecoder.decode(url, "UTF-8");
            if (linkCheckerWebView == null)
                setupLinkChecker();
            links = new ArrayList<String>();
            links.add(s);
            currentOfferID = offerId;
            isLinkChecking = true;
            linkCheckerWebView.load(s,null);
        }
        catch (Exception e)
        {
            Log.e("LinkChecker","Could not start link checker");
        }
    }

    /**
     * For example, with offer ID "42" and links [a, b] not timed out, this gives offerValid('42',
     * ['a','b'], 0);
     */
    private String makeCheckValidJS(ArrayList<String> links, Boolean timedOut){

        String urls = makeCheckValidURLString();
        int i = timedOut ? 1 : 0;
        return "offerValid('" + escapeJsString(currentOfferID) + "', "+ urls + ", " + Integer.toString(i) + ");";
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int idx = 0; idx < s.length(); idx++) {
            char c = s.charAt(idx);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * lookingAt requires a match at the start of the input but not across the whole input. The
     * pattern is compiled on every call, and an invalid pattern is logged and treated as no match.
     */
    private Boolean matchesPattern(String input, String pattern) {
        try {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(input);
            if (m.lookingAt())
                return true;
        }
        catch (Exception e) {
            Log.e("Pattern","Error matching pattern");
        }
        return false;
    }

    /**
     * Builds a JavaScript array of single-quoted, escaped strings. For example, [a, b] gives
     * ['a','b'] and an empty list gives []. links is null until startLinkChecker has run.
     */
    private String makeCheckValidURLString() {
        String urls = "[";
        int count = 0;
        for (String link : links) {
            urls += "'";
            urls += escapeJsString(link);
            count = count + 1;
            if (count == links.size()) {
                urls += "'";
            }
            else {
                urls += "'" + ",";
            }
        }
        urls += "]";
        return urls;
    }

    /**
     * Starts a fresh Timer that checks every 200 ms after a 300 ms delay. Timer threads can't
     * touch views, so each check hops to the UI thread. The first check that finds the checker
     * idle cancels the timer and reports the chain through offerValid.
     */
    private void makeTimer(){
        timer = new Timer();

        class timerTask extends TimerTask {
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (!linkCheckerLoading) {
                            timer.cancel();
                            String script = makeCheckValidJS(links, false);
                            callJavaScript(script);
                        }
                    }
                });
            }
        };
        timer.schedule(new timerTask(), 300, 200);
    }

    /**
     * Cancels the timer and sets the field to null; a later makeTimer creates a new one.
     */
    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Shows the dialog frame over the page with a transparent spinner and loads the URL with an
     * added referer header; the dialog client's onPageFinished hides the spinner.
     */
    private void showExternalDialog(String url) {
        showLoading(true);
        View dialog = rootView.findViewById(R.id.dialogWebViewFrame);
        dialog.setVisibility(View.VISIBLE);

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("referer", "http://www.rewardsite.example");
        WebView dialogWebView = (WebView) dialog.findViewById(R.id.dialogWebView);
        dialogWebView.loadUrl(url, extraHeaders);
    }

    /**
     * The dialog is blanked before it is hidden so its old page no longer runs and won't appear
     * the next time the dialog opens. The main page then gets a focus event. An empty URL means no
     * redirect.
     */
    private void hideDialogAndRedirect(String url) {
        hideLoading();
        View dialog = rootView.findViewById(R.id.dialogWebViewFrame);
        WebView dialogWebView = (WebView) dialog.findViewById(R.id.dialogWebView);
        dialogWebView.loadUrl("about:blank");
        dialog.setVisibility(View.GONE);

        callJavaScript("var focus = new FocusEvent('focus'); window.dispatchEvent(focus);");

        if (!url.equals("")){
            travelTo(url);
        }
    }

    /**
     * Stores the URL without loading it; onCreateView or travelTo loads it. The URL must not be
     * null, because equals is called on it.
     */
    public void setUrl(String url){
        setForID = url.equals(Constants.homeUrl());
        this.url = url;
    }

    /**
     * Compares hosts case-insensitively. It returns false when the page, its host or this
     * fragment's url is missing, so such pages keep all native handling.
     */
    private boolean isOtherHost(String pageUrl) {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        return host != null && url != null && !host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Goes back one entry in the main view's history. A false result means there is no history
     * left and leaves the back press to the caller.
     */
    public boolean goBack(){
        if (mXWalkView.getNavigationHistory().canGoBack()){
            mXWalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            return true;
        }
        else
            return false;
    }

    /**
     * Does nothing before the view exists or for a null URL. Otherwise the URL becomes the
     * reference host for isOtherHost.
     */
    public void travelTo(String url){
        if (mXWalkView != null) {

            if (url == null)
                return;

            this.url = url;
            mXWalkView.load(url, null);
        }

    }

    /**
     * Stops any load in progress, then renders the given HTML string directly, with no URL.
     */
    public void travelToHTML(String content){
        if (mXWalkView != null) {
            if (content == null)
                return;

            mXWalkView.stopLoading ();
            mXWalkView.load(null, content);
        }
    }

    @Override
    public void onTaskCompleted(String content) {
        travelToHTML(content);
    }

    /**
     * tableData is escaped for a single-quoted literal and parsed as JSON only if natCallData is
     * not yet defined on the page. It then calls showAppOverlay with the ID in double quotes, all
     * through a javascript: URL.
     */
    public void OpenOverlayJavascript(String ID, String tableData) {
        String script = "if (typeof natCallData === 'undefined') { var str = '" + tableData.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'; var natCallData = JSON.parse(str); } " +
                " showAppOverlay(natCallData.tables, \"" + ID + "\");";

        String wrappedURL = "javascript:" + script;
        mXWalkView.load(wrappedURL, null);
    }

    /**
     * bringToFront puts the layer over the web views. A transparent background keeps the page
     * visible under the spinner, while white hides it.
     */
    private void showLoading(boolean clearBackground){
        if (clearBackground)
            rotateLayer.setBackgroundColor(Color.TRANSPARENT);
        else
            rotateLayer.setBackgroundColor(Color.WHITE);

        rotateLayer.bringToFront();
        rotateLayer.setVisibility(View.VISIBLE);
        rotate.setVisibility(View.VISIBLE);
        Lib.applyImageAnimationRotate(rotate);
    }

    /**
     * INVISIBLE keeps the views' layout space; clearAnimation stops the rotation that showLoading
     * started.
     */
    private void hideLoading(){
        rotateLayer.setVisibility(View.INVISIBLE);
        rotate.setVisibility(View.INVISIBLE);
        rotate.clearAnimation();
    }

    /**
     * Stops the current load before clearing history, then loads the new URL.
     */
    public void clearAndTravel(String travelUrl) {
        mXWalkView.stopLoading();
        mXWalkView.getNavigationHistory().clear();
        travelTo(travelUrl);
    }

    public void clearHistory(){
        mXWalkView.getNavigationHistory().clear();
    }

    private void startFBMessenger(String url) {
        ((HomeActivity)getActivity()).startFBMessengerActivity(url);
    }

    private void urlToOpen(String url) {
        ((HomeActivity)getActivity()).openCPDialog(url);
    }

    private void finishMe() {
        getActivity().finish();
    }

    private void fbLogin(String action){
        ((HomeActivity)getActivity()).fbLogin(action);
    }

    private void googleplusLogin(String action){
        ((HomeActivity)getActivity()).googleplusLogin(action);
    }

    private void dismissOverlay() {
        ((HomeActivity)getActivity()).dismissOverlay();
    }

    /**
     * The position is a drawer item index; shouldOverrideUrlLoading passes 0 when the tab value is
     * bad.
     */
    private void moveTab(int position) {
        ((HomeActivity)getActivity()).setDrawerItemSelected(position);
    }

    private void openOverlay(String url) {
        ((HomeActivity)getActivity()).loadWebView(url, TravelInfo.TravelType.overlayUrl, false, false);
    }

    private void dismiss() {
        ((HomeActivity)getActivity()).dismissAndReload();
    }

    private void sendEmail(String url){
        ((HomeActivity)getActivity()).sendEmail(url);
    }

    private void sendSMS(String url){
        ((HomeActivity)getActivity()).sendSms(url);
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock){
        this.lock = lock;
    }

    public TravelInfo.TravelType getTravelType() {
        return travelType;
    }

    public void setTravelType(TravelInfo.TravelType travelType) {
        this.travelType = travelType;
    }

    public boolean isSetForID() {
        return setForID;
    }

    public void setUseRotate(boolean useRotate){
        this.useRotate = useRotate;
    }

    interface JSCallbackInterface {
        void onJSFinished(String result);
    }

    /**
     * Used only to move a script result onto the UI thread. doInBackground returns its first
     * argument unchanged, and onPostExecute passes it to the callback. An AsyncTask instance can
     * be executed only once.
     */
    private class JavascriptDoneTask extends AsyncTask<String, Void, String> {
        final JSCallbackInterface callback;

        JavascriptDoneTask(JSCallbackInterface callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... results) {
            return results[0];
        }

        @Override
        protected void onPostExecute(String result) {
            callback.onJSFinished(result);
        }
    }
}
