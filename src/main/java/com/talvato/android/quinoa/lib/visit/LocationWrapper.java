package com.talvato.android.quinoa.lib.visit;

/**
 * A location as the visit detector stores it.
 */
public class LocationWrapper {
    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;

    public LocationWrapper(double latitude, double longitude, float accuracy, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }
}
