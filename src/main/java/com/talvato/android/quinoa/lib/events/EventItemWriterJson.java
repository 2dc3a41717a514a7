/*
 * Serializes a standard event as one JSON object with Gson's JsonWriter: the event type first,
 * then ids, timestamps, and app and device attributes drawn from the source's AppContext,
 * TimeHelper and DeviceServices, and finally a details object filled by the event itself. The
 * output goes into the given StringWriter, which the recorder then stores as one entry.
 * High-frequency events are rejected by throwing.
 */
package com.talvato.android.quinoa.lib.events;

import android.os.Build;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.io.IOException;
import java.io.StringWriter;

/**
 * {
 * "gps_version" : 44,
 * "event_id" : "7f4ce698-b08c-4634-90ab-dfc6e3d29e7a",
 * "config_id" : "d9236ea1-a873-4e79-becd-68212f0ff4d5",
 * "user_id" : "47b6f19d-d1ab-46b1-97c4-4e66444134c3",
 * "third_party_user_id" : "some_id",
 * "ad_user_id" : "baa6b723-2633-4972-9b8f-9ddc636d3e2a",
 * "app_id" : "com.talvato.test",
 * "write_time" : 1429657155810,
 * "app_version" : 1,
 * "sdk_version" : 1,
 * "platform_version" : 20,
 * "standby_bucket" : "WORKING_SET",
 * "seconds_from_gmt" : 46800,
 * "event_type" : "WIFI_SCAN",
 * "capture_time" : 1429657155416,
 * "event_time" : 1429657155416,
 * "parent_event_type" : "PROCESS_READER",
 * "details" : {
 * [event details specified by child]
 * }
 * }
 */

public class EventItemWriterJson implements IWriteEventItems {

    /**
     * Supplies write_time and seconds_from_gmt.
     */
    private TimeHelper timeHelper;
    /**
     * Produces a new event_id for every serialized event.
     */
    private EventItemIdGenerator eventItemIdGenerator;

    public EventItemWriterJson(TimeHelper timeHelper, EventItemIdGenerator eventItemIdGenerator, DeviceServices deviceServices) {
        this.timeHelper = timeHelper;
        this.eventItemIdGenerator = eventItemIdGenerator;
        this.deviceServices = deviceServices;
    }

    /**
     * Supplies gps_version and standby_bucket; assigned in the constructor even though it is
     * declared after it.
     */
    private DeviceServices deviceServices;

    @Override
    public void write(StringWriter out, ISourceEventData source, IHaveEventData iHaveEventData) {
        try {
            // JsonWriter writes into out, so the caller reads the finished JSON from out once
            // endObject returns.
            JsonWriter jsonWriter = new JsonWriter(out);
            jsonWriter.beginObject();

            // Written before the common attributes, so event_type is the first key in the output.
            jsonWriter.name("event_type").value(iHaveEventData.getEventType().getValue());

            writeCommonAttributes(jsonWriter, source, iHaveEventData);

            jsonWriter.endObject();
        } catch (IOException ex) {
            // IOException is rethrown unchecked; EventItemRecorder catches and traces it, so that
            // event is not written.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void write(StringWriter out, ISourceEventData source, IHaveHighFrequencyEventData iHaveHighFrequencyEventData) {
        // Always throws, so a high-frequency event sent through this writer ends in
        // EventItemRecorder's catch and is not recorded.
        throw new UnsupportedOperationException("Invalid operation");
    }

    private void writeCommonAttributes(JsonWriter jsonWriter, ISourceEventData source, IHaveEventData iHaveEventData) throws IOException {
        // Concatenating with an empty string writes the version as a JSON string, not a number.
        jsonWriter.name("gps_version").value("" + deviceServices.getGooglePlayServicesVersion());
        jsonWriter.name("event_id").value(eventItemIdGenerator.generate());
        jsonWriter.name("capture_time").value(iHaveEventData.getCaptureTime().getTime());
        jsonWriter.name("event_time").value(iHaveEventData.getEventTime().getTime());
        jsonWriter.name("config_id").value(source.getAppContext().getConfigId());
        jsonWriter.name("user_id").value(source.getAppContext().getUserId());
        jsonWriter.name("parent_event_type").value(source.getAppContext().getParentEventTypes().getId());
        jsonWriter.name("third_party_user_id").value(source.getAppContext().getThirdPartyUserId());
        jsonWriter.name("ad_user_id").value(source.getAppContext().getAdUserIdIfLimitAdTrackingDisabled());
        jsonWriter.name("app_id").value(source.getAppContext().getAppId());
        // Time of serialization, separate from the event's own capture and event times.
        jsonWriter.name("write_time").value(timeHelper.getCurrentTimeInMills());
        jsonWriter.name("seconds_from_gmt").value(timeHelper.getGmtOffsetInSeconds());
        jsonWriter.name("app_version").value(source.getAppContext().getAppVersion());
        jsonWriter.name("sdk_version").value(source.getAppContext().getSdkVersion());
        // The device's Android API level.
        jsonWriter.name("platform_version").value(Build.VERSION.SDK_INT);
        jsonWriter.name("standby_bucket").value(deviceServices.determineAppStandbyBucket());
        // details is opened here and closed after the event writes its fields, so writeDetails
        // must add only name and value pairs and leave nesting balanced.
        jsonWriter.name("details");
        jsonWriter.beginObject();

        AppContext appContext = source.getAppContext();
        // During a visit the event also receives the visit data to use in its details.
        if (appContext.isInVisit()) {
            iHaveEventData.writeDetails(jsonWriter, appContext.getVisitData());
        } else {
            iHaveEventData.writeDetails(jsonWriter);
        }

        jsonWriter.endObject();
    }
}
