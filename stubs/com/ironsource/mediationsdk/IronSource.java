// Stand-in for the IronSource ad mediation SDK (an ad service, not rebuilt): it keeps the user id and the
// impression data listener that the app hands it; no ads are served, so no impression is reported.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

public class IronSource {
    public static volatile String userId;
    public static volatile ImpressionDataListener impressionDataListener;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListener = listener;
    }
}
