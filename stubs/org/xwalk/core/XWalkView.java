package org.xwalk.core;

// Stand-in for Crosswalk's XWalkView (org.xwalk.core, a web runtime that no registry serves): it hands
// on to android.webkit.WebView. Only the members that the project calls are here.

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWalkView extends WebView {

    private final XWalkNavigationHistory history = new XWalkNavigationHistory(this);

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /** Loads content with url as its base when content is given, else the url itself. */
    public void load(String url, String content) {
        if (content != null)
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        else
            loadUrl(url);
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    public void setResourceClient(XWalkResourceClient client) {
        setWebViewClient(client.webViewClient());
    }

    public void setUIClient(XWalkUIClient client) {
        setWebChromeClient(client.webChromeClient());
    }

    public void setUserAgentString(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    public void onHide() {
        onPause();
    }

    public void onShow() {
        onResume();
    }

    public void onDestroy() {
        destroy();
    }

    /** Crosswalk takes file-chooser results here; a WebView without a chooser has none to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
