package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.location.Location;

public class LocationForPersonalizedPlaceChecker {
    /** @return whether the location lies within the place's radius */
    public boolean isAtPlace(Location location, PersonalizedPlace place) {
        return place != null && location != null && location.distanceTo(place.getLocation()) <= place.getRadius();
    }
}
