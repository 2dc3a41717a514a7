package org.xwalk.core;

// Stand-in for Crosswalk's XWalkResourceClient (not served): the page events of the WebView that
// XWalkView hands on to reach these methods.

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkResourceClient {

    private final XWalkView view;

    public XWalkResourceClient(XWalkView view) {
        this.view = view;
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    WebViewClient webViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                return XWalkResourceClient.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView v, String url, Bitmap favicon) {
                onLoadStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView v, String url) {
                onLoadFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
                onReceivedLoadError(view, errorCode, description, failingUrl);
            }
        };
    }
}
