// Stand-in for Google Play services' gcm PeriodicTask (not served).
package com.google.android.gms.gcm;

import android.os.Bundle;

public class PeriodicTask extends Task {
    private final long period;

    private PeriodicTask(Builder builder) {
        super(builder);
        period = builder.period;
    }

    /**
     * Runs exactly at each period's end, first after one full period; Play services runs it at
     * some point within each period.
     */
    @Override long firstDelaySecs() { return period; }
    @Override long periodSecs() { return period; }

    public static class Builder extends Task.Builder {
        long period;

        public Builder setService(Class<? extends GcmTaskService> service) { serviceName = service.getName(); return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setPersisted(boolean persisted) { this.persisted = persisted; return this; }
        public Builder setRequiresCharging(boolean requiresCharging) { this.requiresCharging = requiresCharging; return this; }
        public Builder setPeriod(long periodSecs) { period = periodSecs; return this; }
        public Builder setUpdateCurrent(boolean updateCurrent) { this.updateCurrent = updateCurrent; return this; }
        public Builder setExtras(Bundle extras) { this.extras = extras; return this; }
        public Builder setRequiredNetwork(int requiredNetwork) { this.requiredNetwork = requiredNetwork; return this; }
        public PeriodicTask build() { return new PeriodicTask(this); }
    }
}
