/*
 * Holds the details block of one event line read from a file, with each field filled by Gson from
 * the JSON key named in its annotation. Besides plain getters it offers hasLocationData, and
 * equality and hashing over every field.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import com.google.gson.annotations.SerializedName;

public class EventDetailsFromFile {

    /**
     * Gson reads and writes each field under the annotated key, so renaming a field does not
     * change the JSON format.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("accuracy")
    private double accuracy;
    @SerializedName("speed")
    private double speed;
    @SerializedName("altitude")
    private double altitude;
    @SerializedName("correlation_id")
    private String correlationId;
    @SerializedName("parent_correlation_id")
    private String parentCorrelationId;
    @SerializedName("visit_id")
    private int visitId;
    @SerializedName("obfuscated")
    private boolean isLocationObfuscated;

    /**
     * accuracy arrives as an int and is widened to double for storage.
     */
    public EventDetailsFromFile(double latitude, double longitude, int accuracy, double speed, double altitude,
                                String correlationId, String parentCorrelationId, int visitId, boolean isLocationObfuscated) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.altitude = altitude;
        this.correlationId = correlationId;
        this.parentCorrelationId = parentCorrelationId;
        this.visitId = visitId;
        this.isLocationObfuscated = isLocationObfuscated;
    }

    // Location values of 0 mean that no location info was provided
    public boolean hasLocationData() {
        // All three must be nonzero, so a latitude of exactly 0 with a real longitude still counts
        // as no location; NaN is not equal to 0 and counts as present.
        return latitude != 0 && longitude != 0 && accuracy != 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getParentCorrelationId() {
        return parentCorrelationId;
    }

    public int getVisitId() {
        return visitId;
    }

    public boolean isLocationObfuscated() {
        return isLocationObfuscated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            EventDetailsFromFile that = (EventDetailsFromFile) o;

            // Double.compare is used so NaN equals NaN and 0.0 differs from -0.0, which keeps
            // equals consistent with hashCode's bit patterns.
            if (Double.compare(that.latitude, latitude) != 0) {
                return false;
            } else if (Double.compare(that.longitude, longitude) != 0) {
                return false;
            } else if (Double.compare(that.accuracy, accuracy) != 0) {
                return false;
            } else if (Double.compare(that.speed, speed) != 0) {
                return false;
            } else if (Double.compare(that.altitude, altitude) != 0) {
                return false;
            } else if (visitId != that.visitId) {
                return false;
            } else if (isLocationObfuscated != that.isLocationObfuscated) {
                return false;
            } else if (correlationId != null ? !correlationId.equals(that.correlationId) : that.correlationId != null) {
                return false;
            }
            return parentCorrelationId != null ? parentCorrelationId.equals(that.parentCorrelationId) : that.parentCorrelationId == null;
        }
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Each double's 64 bits are folded into 32 by xoring the high half into the low half, e.g.
        // 1.0 has bits 0x3FF0000000000000, giving 0x3FF00000.
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(accuracy);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(speed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(altitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (correlationId != null ? correlationId.hashCode() : 0);
        result = 31 * result + (parentCorrelationId != null ? parentCorrelationId.hashCode() : 0);
        result = 31 * result + visitId;
        result = 31 * result + (isLocationObfuscated ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The two id strings are quoted so a null prints as 'null' rather than blending with other
        // values.
        return "EventDetailsFromFile{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                ", speed=" + speed +
                ", altitude=" + altitude +
                ", correlationId='" + correlationId + '\'' +
                ", parentCorrelationId='" + parentCorrelationId + '\'' +
                ", visitId=" + visitId +
                ", isLocationObfuscated=" + isLocationObfuscated +
                '}';
    }
}
