package com.google.analytics.tracking.android;

// Stand-in for Google Analytics v2's EasyTracker (analytics service, not served): it sends nothing.

import android.content.Context;

public class EasyTracker {

    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public void setContext(Context context) {
    }
}
