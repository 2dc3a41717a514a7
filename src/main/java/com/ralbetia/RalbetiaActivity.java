/*
 * Shows the ad id from the intent in a full-screen text view that a tap closes; starting it also
 * records the application context that the requests' common params read.
 */
package com.ralbetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** Shows an ad; a tap closes it. */
public class RalbetiaActivity extends Activity {

    /** The application context, once the SDK has been given one. */
    static Context w;

    static void launch(Activity activity, String source, boolean interstitial, String adId) {
        activity.startActivity(new Intent(activity, RalbetiaActivity.class).putExtra("source", source)
                .putExtra("interstitial", interstitial).putExtra(RalbetiaConstants.KEY_AD_ID, adId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, goes in the static field, so the field does
        // not hold on to the finished screen.
        w = getApplicationContext();
        // Only interstitial launches set RalbetiaInterstitial.shown.
        if (getIntent().getBooleanExtra("interstitial", false))
            RalbetiaInterstitial.shown = true;
        TextView ad = new TextView(this);
        ad.setText(getIntent().getStringExtra(RalbetiaConstants.KEY_AD_ID));
        ad.setOnClickListener(v -> finish());
        setContentView(ad);
    }
}
