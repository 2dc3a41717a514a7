/*
 * Immutable values of a place; getLocation turns them into an android Location, so distanceTo can
 * be compared with the radius.
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.location.Location;

/**
 * A place of the user's own, such as home: its centre and radius in metres.
 */
public class PersonalizedPlace {
    private final double latitude;
    private final double longitude;
    private final float radius;

    public PersonalizedPlace(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public Location getLocation() {
        // A new Location is built on each call with only latitude and longitude set, so a caller
        // may change it without affecting the place.
        Location location = new Location("personalized_place");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
