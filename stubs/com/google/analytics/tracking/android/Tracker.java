package com.google.analytics.tracking.android;

// Stand-in for Google Analytics v2's Tracker (analytics service, not served): it sends nothing.

public class Tracker {

    public void setCampaign(String campaign) {
    }

    public void setReferrer(String referrer) {
    }
}
