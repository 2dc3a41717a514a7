package com.talvato.android.quinoa.lib.obfuscation;

import android.location.Location;

/**
 * Pairs a location with a flag saying whether its coordinates were coarsened, so callers can
 * report or branch on it without recomputing.
 */
public class ObfuscatedLocation {
    private Location location;
    private boolean isObfuscated;

    public ObfuscatedLocation(Location location, boolean isObfuscated) {
        this.location = location;
        this.isObfuscated = isObfuscated;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isObfuscated() {
        return isObfuscated;
    }

    /**
     * Returns a boxed Double so that a missing location yields null rather than zero.
     */
    public Double getLatitude() {
        return location != null ? location.getLatitude() : null;
    }

    public Double getLongitude() {
        return location != null ? location.getLongitude() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObfuscatedLocation that = (ObfuscatedLocation) o;

        if (isObfuscated != that.isObfuscated) return false;
        return location != null ? location.equals(that.location) : that.location == null;
    }

    @Override
    public int hashCode() {
        int result = location != null ? location.hashCode() : 0;
        result = 31 * result + (isObfuscated ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ObfuscatedLocation{" +
                "location=" + location +
                ", isObfuscated=" + isObfuscated +
                '}';
    }
}
