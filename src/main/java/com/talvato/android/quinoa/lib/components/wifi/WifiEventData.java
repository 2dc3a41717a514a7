/*
 * Carries one wifi scan as an event and writes its fields into a JSON object that the caller has
 * already opened. The fields are written in a fixed order: connected, connected_ssid, count,
 * optional strongest, then results. Nested objects for the strongest access point and each result
 * are opened here and filled by WifiResultEventDetail.
 */
package com.talvato.android.quinoa.lib.components.wifi;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.EventVisitDataPart;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * One wifi scan: whether the device is connected and to which network, and the access points seen.
 */
public class WifiEventData extends BaseEventData {
    private final boolean connected;
    private final List<WifiResultEventDetail> results;
    private final WifiResultEventDetail strongest;
    private final int count;
    private final String connectedSsid;

    public WifiEventData(Date date, boolean connected, List<WifiResultEventDetail> results, WifiResultEventDetail strongest,
                         int count, String connectedSsid) {
        // A scan's event time and capture time are the same instant.
        super(date, date, EventTypes.WIFI);
        this.connected = connected;
        this.results = results;
        this.strongest = strongest;
        this.count = count;
        this.connectedSsid = connectedSsid;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            writer.name("connected").value(connected).name("connected_ssid").value(connectedSsid).name("count").value(count);
            // With no strongest access point, the "strongest" key is left out rather than written
            // as an empty object.
            if (strongest != null) {
                writer.name("strongest").beginObject();
                strongest.writeDetails(writer);
                writer.endObject();
            }
            writer.name("results").beginArray();
            // results must be non-null. An empty list still writes an empty "results" array.
            for (WifiResultEventDetail result : results) {
                writer.beginObject();
                result.writeDetails(writer);
                writer.endObject();
            }
            writer.endArray();
        } catch (IOException e) {
            // The IOException is wrapped so that the interface methods need not declare it.
            // Callers see an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeDetails(JsonWriter writer, EventVisitDataPart visitData) {
        // The visit fields go into the same object after the wifi fields, so visitData must be
        // non-null.
        writeDetails(writer);
        visitData.writeDetails(writer);
    }
}
