// Stand-in for Google Play services' gcm OneoffTask (not served).
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {
    private final long windowStart;
    private final long windowEnd;

    private OneoffTask(Builder builder) {
        super(builder);
        windowStart = builder.windowStart;
        windowEnd = builder.windowEnd;
    }

    /**
     * Runs exactly at the window's end and ignores windowStart, whereas Play services may run the
     * task at any time within the window.
     */
    @Override long firstDelaySecs() { return windowEnd; }
    @Override long periodSecs() { return 0; }

    public static class Builder extends Task.Builder {
        long windowStart;
        long windowEnd;

        public Builder setService(Class<? extends GcmTaskService> service) { serviceName = service.getName(); return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setPersisted(boolean persisted) { this.persisted = persisted; return this; }
        public Builder setRequiresCharging(boolean requiresCharging) { this.requiresCharging = requiresCharging; return this; }
        public Builder setExecutionWindow(long windowStartSecs, long windowEndSecs) { windowStart = windowStartSecs; windowEnd = windowEndSecs; return this; }
        public Builder setUpdateCurrent(boolean updateCurrent) { this.updateCurrent = updateCurrent; return this; }
        public Builder setExtras(Bundle extras) { this.extras = extras; return this; }
        public Builder setRequiredNetwork(int requiredNetwork) { this.requiredNetwork = requiredNetwork; return this; }
        public OneoffTask build() { return new OneoffTask(this); }
    }
}
