/*
 * Holds one network from a Wi-Fi scan as an immutable value with value-based equality and hashing
 * over all five fields. writeDetails appends those fields to a JSON object under the short keys
 * bssid, ssid, cap, freq and level.
 */
package com.talvato.android.quinoa.lib.components.wifi;

import android.support.annotation.VisibleForTesting;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.events.IWriteEventDetails;

import java.io.IOException;

public class WifiResultEventDetail implements IWriteEventDetails {

    private static final Tracer TRACER = new Tracer(WifiResultEventDetail.class.getSimpleName());

    private final String bssid;
    private final String ssid;
    private final String capabilities;
    private final int frequency;
    /**
     * As filled by WifiEventProducer, this is a bucket from 0 to 99, not a raw RSSI.
     */
    private final int absoluteSignalLevel;


    public WifiResultEventDetail(String bssid, String ssid, String capabilities, int frequency,
                                 int absoluteSignalLevel) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.capabilities = capabilities;
        this.frequency = frequency;
        this.absoluteSignalLevel = absoluteSignalLevel;
    }

    /**
     * Uses instanceof, so a subclass instance can compare equal to a plain one. Null strings are
     * equal only to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WifiResultEventDetail)) return false;

        WifiResultEventDetail that = (WifiResultEventDetail) o;

        if (frequency != that.frequency) return false;
        if (absoluteSignalLevel != that.absoluteSignalLevel) return false;
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) return false;
        return capabilities != null ? capabilities.equals(that.capabilities) : that.capabilities == null;
    }

    /**
     * Combines the same five fields as equals with the usual 31 multiplier, so equal details
     * always hash alike.
     */
    @Override
    public int hashCode() {
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
        result = 31 * result + frequency;
        result = 31 * result + absoluteSignalLevel;
        return result;
    }

    @Override
    public String toString() {
        return "WifiResultEventDetail{" +
                "bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", capabilities='" + capabilities + '\'' +
                ", frequency=" + frequency +
                ", absoluteSignalLevel=" + absoluteSignalLevel +
                '}';
    }

    /**
     * Package-private read access to the fields, meant for tests.
     */
    @VisibleForTesting
    String getBssid() {
        return bssid;
    }

    @VisibleForTesting
    String getSsid() {
        return ssid;
    }

    @VisibleForTesting
    String getCapabilities() {
        return capabilities;
    }

    @VisibleForTesting
    int getFrequency() {
        return frequency;
    }

    @VisibleForTesting
    int getAbsoluteSignalLevel() {
        return absoluteSignalLevel;
    }

    /**
     * Writes only name/value pairs with no beginObject or endObject, so the caller must already
     * have an object open. An IOException is traced and swallowed, which can leave only some of
     * the pairs written.
     */
    @Override
    public void writeDetails(JsonWriter jsonWriter) {
        try {
            jsonWriter
                    .name("bssid").value(bssid)
                    .name("ssid").value(ssid)
                    .name("cap").value(capabilities)
                    .name("freq").value(frequency)
                    .name("level").value(absoluteSignalLevel)
            ;
        } catch (IOException e) {
            TRACER.traceError(e);
        }
    }
}
