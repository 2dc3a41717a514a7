package com.talvato.android.quinoa.lib.events;

import android.support.annotation.VisibleForTesting;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.helpers.gson.GsonHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic events can be used for situations where a specific event data object has not been used.
 */
public class GenericEventData extends BaseEventData
{
    /**
     * Sentinel visit id. When the visit data carries this value, visit_id is left out of the
     * output.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final long UNDEFINED_VISIT_ID = -100;

    private static final Tracer TRACER = new Tracer("GenericEventData");

    private Map<String, String> values;

    public GenericEventData(Date scheduledTimestamp, EventTypes eventType, Map<String, String> values)
    {
        // The same Date is passed as both timestamp arguments of the base class.
        super(scheduledTimestamp, scheduledTimestamp, eventType);
        // The map is kept by reference. Later changes by the caller appear in the JSON output and
        // in equals and hashCode.
        this.values = values;
    }

    public GenericEventData(Date scheduledTimestamp, EventTypes eventType)
    {
        this(scheduledTimestamp, eventType, new HashMap<String, String>());
    }

    public GenericEventData(Date scheduledTimestamp, EventTypes eventType, String name, String value)
    {
        super(scheduledTimestamp, scheduledTimestamp, eventType);
        values = new HashMap<>();
        values.put(name, value);
    }

    public Map<String, String> getValues()
    {
        return values;
    }

    /**
     * Writes the event specific details. It doesn't include the common data that
     * should be in all event data objects.
     * @param jsonWriter
     */
    @Override
    public void writeDetails(JsonWriter jsonWriter)
    {
        try
        {
            // Field order follows the map's iteration order, which is unspecified for the HashMap
            // built by the other constructors. A null map is caught below and nothing is written.
            for (Map.Entry<String, String> value : values.entrySet())
            {
                jsonWriter
                        .name(value.getKey())
                        .value(value.getValue());
            }
        }
        catch (Exception e)
        {
            TRACER.traceError(e);
        }
    }

    /**
     * Writes the event specific details. It doesn't include the common data that
     * should be in all event data objects.
     * @param jsonWriter
     * @param visitData visit data that this event belongs to
     */
    @Override
    public void writeDetails(JsonWriter jsonWriter, EventVisitDataPart visitData)
    {
        try
        {
            for (Map.Entry<String, String> value : values.entrySet())
            {
                jsonWriter.name(value.getKey()).value(value.getValue());
            }

            // Written after the caller's values, so a value with the same key appears twice rather
            // than being replaced.
            GsonHelper.writeIfPresent(jsonWriter, "correlation_id", visitData.getCorrelationId());
            GsonHelper.writeIfPresent(jsonWriter, "parent_correlation_id", visitData.getParentCorrelationId());

            // Only write out the visit id if one was set
            if (visitData.getVisitId() != UNDEFINED_VISIT_ID)
            {
                GsonHelper.writeIfPresent(jsonWriter, "visit_id", visitData.getVisitId());
            }
        }
        catch (Exception e)
        {
            TRACER.traceError(e);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        if (!super.equals(o)) { return false; }

        GenericEventData that = (GenericEventData) o;

        // Null-safe: two events with null maps are equal when the base fields match.
        return values != null ? values.equals(that.values) : that.values == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (values != null ? values.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "GenericEventData{" +
                "values=" + values +
                "} " + super.toString();
    }
}
