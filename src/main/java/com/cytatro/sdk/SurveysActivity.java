/*
 * Builds the survey wall URL from SURVEYS_URL with client, user, device and language query
 * parameters, then starts this activity with that URL and the title bar's styling as extras.
 * onCreate stacks a coloured title bar over a WebView that fills the rest of the screen. Both ways
 * out, the page calling window.close() and the back key, notify every callback registered on the
 * CytaTro singleton before the activity finishes.
 */
package com.cytatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytatro.sdk.callback.CytaTroCallback;

/**
 * CytaTro's survey screen: a title bar and the survey wall page for this app and user. Closing it tells
 * the callbacks in CytaTro.getInstance().callbacks.
 */
public class SurveysActivity extends Activity {

    /** The survey server's address: a setting that a run or test points at its own server. */
    public static String SURVEYS_URL = "https://surveys.cytatro.example/";

    /**
     * Opens the survey screen for clientId (secret clientSecret) and userId on deviceId, in language, with
     * title, barColor and titleColor.
     */
    public static void open(Activity activity, boolean unusedFlag, String clientId, String clientSecret, boolean h, String unusedA, String userId, String deviceId,
                            String unusedB, String language, String title, int barColor, int titleColor, int v, int z, Boolean w, Boolean x) {
        // Uri.Builder percent-encodes each value, so a user id containing spaces or '&' stays one
        // parameter.
        String url = Uri.parse(SURVEYS_URL).buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("user_id", userId)
                .appendQueryParameter("device_id", deviceId)
                .appendQueryParameter("lang", language)
                .build().toString();
        activity.startActivity(new Intent(activity, SurveysActivity.class)
                .putExtra("url", url).putExtra("title", title).putExtra("barColor", barColor).putExtra("titleColor", titleColor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra("title"));
        // A missing colour extra defaults to 0, which as an ARGB int is fully transparent.
        title.setBackgroundColor(intent.getIntExtra("barColor", 0));
        title.setTextColor(intent.getIntExtra("titleColor", 0));
        title.setTextSize(20);
        title.setPadding(32, 24, 32, 24);
        root.addView(title);
        WebView page = new WebView(this);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClient());
        // onCloseWindow fires when the page's script calls window.close(), which needs the
        // JavaScript enabled above.
        page.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                for (CytaTroCallback callback : CytaTro.getInstance().callbacks)
                    callback.surveysClosedFromPage();
                finish();
            }
        });
        // A height of 0 with weight 1 gives the WebView all the vertical space left under the
        // title bar.
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        page.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // The callbacks hear surveysClosed before super.onBackPressed finishes the activity.
        for (CytaTroCallback callback : CytaTro.getInstance().callbacks)
            callback.surveysClosed();
        super.onBackPressed();
    }
}
