package com.talletec.featurepoints.ui.home;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.talletec.featurepoints.BarButton;
import com.talletec.featurepoints.CPDialog;
import com.talletec.featurepoints.Constants;
import com.talletec.featurepoints.CrossWalkFragment;
import com.talletec.featurepoints.DataBox;
import com.talletec.featurepoints.DialoguePopUp;
import com.talletec.featurepoints.Lib;
import com.talletec.featurepoints.R;
import com.talletec.featurepoints.TravelInfo;
import com.talletec.featurepoints.VideoPlayerActivity;
import com.talletec.featurepoints.WebBrowserActivity;
import com.talletec.featurepoints.utils.CustomConnectivityManager;

import org.xwalk.core.XWalkView;

import java.net.URLDecoder;
import java.util.List;

/**
 * The app's main screen: the main web page, with the pages that it opens on top of it. The page's
 * commands (CrossWalkFragment) reach the members below.
 */
public class HomeActivity extends AppCompatActivity {

    /** The main page's view, where scripts run. */
    public XWalkView mWebView;

    private CrossWalkFragment mainPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mainPage = new CrossWalkFragment();
        mainPage.setUrl(com.talletec.featurepoints.utils.Constants.homeUrl());
        getFragmentManager().beginTransaction().replace(R.id.homeFrame, mainPage).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWebView = (XWalkView) mainPage.getView().findViewById(R.id.xWalkView);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else if (!mainPage.goBack())
            super.onBackPressed();
    }

    public void runJavascript(String script) {
        mWebView.evaluateJavascript(script, null);
    }

    /** Opens url as a page on top of the main one; dismissOverlay closes it. */
    public void loadWebView(String url, TravelInfo.TravelType travelType, boolean lock, boolean useRotate) {
        CrossWalkFragment page = new CrossWalkFragment();
        page.setUrl(url);
        page.setTravelType(travelType);
        page.setLock(lock);
        page.setUseRotate(useRotate);
        getFragmentManager().beginTransaction().add(R.id.homeFrame, page).addToBackStack(null).commit();
    }

    public void dismissOverlay() {
        getFragmentManager().popBackStack();
    }

    /** Closes every page on top and loads the main page again. */
    public void dismissAndReload() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainPage.clearAndTravel(com.talletec.featurepoints.utils.Constants.homeUrl());
    }

    /** Shows the overlay with this ID from the layout's table data in the main page. */
    public void presentOverlayWebViewWithID(String id) {
        mainPage.OpenOverlayJavascript(id, DataBox.getInstance().getTableData());
    }

    /** Selects the bar button at this position; a web tab loads its page in the main page. */
    public void setDrawerItemSelected(int position) {
        List<BarButton> buttons = DataBox.getInstance().getBarButtons();
        if (buttons == null || position < 0 || position >= buttons.size())
            return;
        BarButton button = buttons.get(position);
        if (button.isUseWebView()) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mainPage.clearAndTravel(button.getButtonActionUrl());
        }
    }

    public void OpenExternalWebPage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The CPDialog's close button sends the main page to the completed URL. */
    public void redirectTo(String url) {
        mainPage.travelTo(url);
    }

    public void openCPDialog(String url) {
        new CPDialog(this, url).show();
    }

    /** A page that failed to load: tells the user when the network is down. */
    public void checkNetworkFromWebview() {
        if (!CustomConnectivityManager.isConnected(this))
            new DialoguePopUp(this, Constants.NetworkUnreachable).run();
    }

    /** "launch=email&to=..&subject=..&body=..": opens the mail app. */
    public void sendEmail(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item(url, "to")));
        intent.putExtra(Intent.EXTRA_SUBJECT, item(url, "subject"));
        intent.putExtra(Intent.EXTRA_TEXT, item(url, "body"));
        startActivity(intent);
    }

    /** "launch=sms&to=..&body=..": opens the messaging app. */
    public void sendSms(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item(url, "to")));
        intent.putExtra("sms_body", item(url, "body"));
        startActivity(intent);
    }

    // Facebook and Google sign-in are outside services that this build does not have.
    public void fbLogin(String action) {
        new DialoguePopUp(this, getString(R.string.sign_in_unavailable)).run();
    }

    public void googleplusLogin(String action) {
        new DialoguePopUp(this, getString(R.string.sign_in_unavailable)).run();
    }

    public void startPlayVideoActivity(String url) {
        startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("url", url));
    }

    public void startExternalBrowserActivity(String url, String title) {
        startActivity(new Intent(this, WebBrowserActivity.class).putExtra("url", url).putExtra("title", title));
    }

    public void startFBMessengerActivity(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("HomeActivity", "No app for " + url);
        }
    }

    private static String item(String url, String key) {
        try {
            return URLDecoder.decode(Lib.getItemForQuery(url, key), "UTF-8");
        } catch (Exception e) {
            return Lib.getItemForQuery(url, key);
        }
    }
}
