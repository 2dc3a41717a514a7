// Stand-in for Google Play services' LocationRequest: the settings of a location request.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long expirationDuration = Long.MAX_VALUE;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * Both intervals start at 0 here, whereas Play services' create() starts with a one-hour
     * interval and a ten-minute fastest interval.
     */
    private long fastestInterval;
    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setExpirationDuration(long millis) { expirationDuration = millis; return this; }
    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }
    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }
    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public long getExpirationDuration() { return expirationDuration; }
    public int getPriority() { return priority; }
    public long getFastestInterval() { return fastestInterval; }
    public long getInterval() { return interval; }
}
