/*
 * Decides whether a location needs coarsening. If it does, the location is copied, its coordinates
 * are rounded onto a grid, and the copy is returned with the flag set; otherwise the original is
 * returned unflagged. Coarsening applies when no home is known or the location lies within 333
 * metres of home.
 */
package com.talvato.android.quinoa.lib.obfuscation;

import android.location.Location;

import com.talvato.android.quinoa.lib.Tracer;

/**
 * Obfuscates a location if the home location is unknown or the location is within a given distance from home,
 * rounding coordinates by an interval with fallback to 0.5
 */

public class LocationObfuscator {
    private static final Tracer TRACER = new Tracer("LocationObfuscator");
    private static final double OBFUSCATION_INTERVAL_FALLBACK = 0.5;
    public static final int OBFUSCATION_DISTANCE_FROM_HOME = 333;

    private Location homeLocation;
    private double obfuscationInterval;

    public LocationObfuscator(Location homeLocation, int precision) {
        this.homeLocation = homeLocation;
        this.obfuscationInterval = ((double) precision) / 100000;
    }

    public ObfuscatedLocation attemptToObfuscate(Location location) {
        if (shouldObfuscate(location)) {
            Location obfuscatedLatLng = new Location("obfuscated");
            // Copies every field of the input first, so only the two coordinates differ and the
            // caller's Location is left unmodified.
            obfuscatedLatLng.set(location);
            obfuscatedLatLng.setLatitude(obfuscate(location.getLatitude()));
            obfuscatedLatLng.setLongitude(obfuscate(location.getLongitude()));
            return new ObfuscatedLocation(obfuscatedLatLng, true);
        } else {
            return new ObfuscatedLocation(location, false);
        }
    }

    public double obfuscate(double value) {
        try {
            return roundByInterval(value, obfuscationInterval);
        } catch (Exception e) {
            TRACER.trace(e.getMessage());
        }

        return roundByIntervalFallback(value, OBFUSCATION_INTERVAL_FALLBACK);
    }

    private boolean shouldObfuscate(Location location) {
        return !isHomeLocationKnown()
                || isWithinObfuscationRangeOfHome(location);
    }

    private boolean isHomeLocationKnown() {
        return homeLocation != null &&
                homeLocation.getLatitude() != 0.0 &&
                homeLocation.getLongitude() != 0.0;
    }

    private boolean isWithinObfuscationRangeOfHome(Location location) {
        // distanceTo returns metres, so a location exactly 333 metres away still counts as within
        // range.
        return !(homeLocation.distanceTo(location) > OBFUSCATION_DISTANCE_FROM_HOME);
    }

    private double roundByInterval(double value, double interval) {
        if (interval <= 0 ) {
            throw new NumberFormatException("Interval less than or equal to zero");
        }
        return ceil(value/interval)*interval;
    }

    private double roundByIntervalFallback(double value, double interval) {
        return ceil(value/interval)*interval;
    }

    private double ceil(double value) {
        return Math.round(value * 100) / 100;
    }

}
