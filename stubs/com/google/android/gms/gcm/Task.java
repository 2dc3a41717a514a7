// Stand-in for Google Play services' gcm Task (not served; the Play services app does the scheduling).
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    final String serviceName;
    final String tag;
    final boolean updateCurrent;
    final int requiredNetwork;
    final boolean requiresCharging;
    final Bundle extras;

    Task(Builder builder) {
        serviceName = builder.serviceName;
        tag = builder.tag;
        updateCurrent = builder.updateCurrent;
        requiredNetwork = builder.requiredNetwork;
        requiresCharging = builder.requiresCharging;
        extras = builder.extras == null ? new Bundle() : builder.extras;
    }

    public String getServiceName() { return serviceName; }
    public String getTag() { return tag; }
    public Bundle getExtras() { return extras; }

    /** Delay in seconds before the first run. */
    abstract long firstDelaySecs();

    /** Period in seconds between runs, or 0 for a single run. */
    abstract long periodSecs();

    public abstract static class Builder {
        String serviceName;
        String tag;
        boolean updateCurrent;
        int requiredNetwork = NETWORK_STATE_CONNECTED;
        boolean requiresCharging;
        Bundle extras;
        boolean persisted;
    }
}
