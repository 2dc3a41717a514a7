/*
 * Builds a WebView with JavaScript enabled and picks the downloaded index.html from the offerwall
 * directory when it exists, or the asset copy otherwise. It appends the intent's extras as query
 * parameters and loads the result. The placement is kept in a field, so the listener gets the same
 * value on open and on close.
 */
package io.privonor.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

/**
 * The offerwall screen: shows the downloaded offerwall page (or the bundled one) with the
 * intent's parameters, and tells the offerwall listener when it opens and closes.
 */
public class PrivonorActivity extends Activity {
    private String placement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        File page = new File(Utils.offerwall.getOfferwallDirectory(this), "index.html");
        // Existence is checked on every creation, so a page downloaded later is used the next time
        // the screen opens.
        Uri.Builder url = (page.exists() ? Uri.fromFile(page) : Uri.parse("file:///android_asset/privonor/index.html")).buildUpon();
        for (String key : new String[]{"ua_network", "ua_channel", "ua_subpublisher_cleartext",
                "ua_subpublisher_encrypted", "placement"}) {
            // Only extras that are present are appended, so a null extra leaves its key out of the
            // URL.
            String value = getIntent().getStringExtra(key);
            if (value != null) {
                url.appendQueryParameter(key, value);
            }
        }
        // This flag is always appended, as "false" when the extra is absent.
        url.appendQueryParameter("suppress-campaign-cutoff",
                String.valueOf(getIntent().getBooleanExtra("suppress-campaign-cutoff", false)));
        webView.loadUrl(url.build().toString());
        // A missing placement becomes "", so the listener never receives null.
        placement = getIntent().getStringExtra("placement") == null ? "" : getIntent().getStringExtra("placement");
        if (Privonor.offerwallListener != null) {
            Privonor.offerwallListener.onOfferwallOpened(placement);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for a configuration change, so a
        // rotation reports no close, while the recreated activity's onCreate reports another open.
        if (isFinishing() && Privonor.offerwallListener != null) {
            Privonor.offerwallListener.onOfferwallClosed(placement);
        }
    }
}
