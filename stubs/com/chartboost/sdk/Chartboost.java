package com.chartboost.sdk;

// Stand-in for Chartboost's SDK (an ad service that can't be had here): starting it does nothing, as the
// service does for an app id that it doesn't know.

import android.content.Context;

public class Chartboost {

    public static void startWithAppId(Context context, String appId, String appSignature) {
    }
}
