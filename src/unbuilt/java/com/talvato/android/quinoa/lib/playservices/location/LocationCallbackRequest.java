/*
 * Value object describing one start or stop operation on location updates: the operation type, the
 * LocationRequest and one delivery target, which is either a service Intent or a LocationListener.
 * Each constructor fills one target and leaves the other null. Because equals and hashCode cover
 * all four fields with null handling, two requests with the same type, request and target are
 * interchangeable as keys or in collections.
 */
package com.talvato.android.quinoa.lib.playservices.location;

import android.content.Intent;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.playservices.activity.ClientConnectType;

class LocationCallbackRequest {
    private final ClientConnectType connectType;
    private final LocationRequest locationRequest;
    private final Intent intentServiceHandler;
    private final LocationListener locationListener;

    /**
     * Intent-target form; the listener stays null. Stop requests pass a null LocationRequest.
     */
    LocationCallbackRequest(ClientConnectType connectType, LocationRequest locationRequest, Intent intentServiceHandler) {
        this.connectType = connectType;
        this.locationRequest = locationRequest;
        this.intentServiceHandler = intentServiceHandler;
        this.locationListener = null;
    }

    /**
     * Listener-target form; the intent stays null.
     */
    LocationCallbackRequest(ClientConnectType connectType, LocationRequest locationRequest, LocationListener locationListener) {
        this.connectType = connectType;
        this.locationRequest = locationRequest;
        this.intentServiceHandler = null;
        this.locationListener = locationListener;
    }

    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    public ClientConnectType getConnectType() {
        return connectType;
    }

    public Intent getIntentServiceHandler() {
        return intentServiceHandler;
    }

    public LocationListener getLocationListener() {
        return locationListener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof LocationCallbackRequest))
            return false;

        LocationCallbackRequest that = (LocationCallbackRequest) o;

        // Each field is compared null-safely: two nulls match, and one null against a non-null
        // does not. For example, two STOP requests for the same Intent, both with a null request
        // and a null listener, compare equal.
        if (locationRequest != null ? !locationRequest.equals(that.locationRequest) : that.locationRequest != null)
            return false;
        // Reference comparison, which is correct for enum constants.
        if (connectType != that.connectType)
            return false;
        if (intentServiceHandler != null ? !intentServiceHandler.equals(that.intentServiceHandler) : that.intentServiceHandler != null)
            return false;
        return locationListener != null ? locationListener.equals(that.locationListener) : that.locationListener == null;

    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier fold over the same four fields that equals uses, with null
        // fields contributing 0, so equal requests always produce equal hashes.
        int result = locationRequest != null ? locationRequest.hashCode() : 0;
        result = 31 * result + (connectType != null ? connectType.hashCode() : 0);
        result = 31 * result + (intentServiceHandler != null ? intentServiceHandler.hashCode() : 0);
        result = 31 * result + (locationListener != null ? locationListener.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LocationCallbackRequest{" +
                "locationRequest=" + locationRequest +
                ", connectType=" + connectType +
                ", intentServiceHandler=" + intentServiceHandler +
                ", locationListener=" + locationListener +
                '}';
    }
}
