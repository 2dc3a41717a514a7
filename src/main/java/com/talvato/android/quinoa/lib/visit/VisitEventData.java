package com.talvato.android.quinoa.lib.visit;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.EventVisitDataPart;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An event of the visit detector: a value and the detector's stage when it happened.
 */
public class VisitEventData extends BaseEventData {
    public static final SimpleDateFormat VISIT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    private final String value;
    private final String stage;

    public VisitEventData(EventTypes eventType, String value, String stage) {
        super(new Date(), new Date(), eventType);
        this.value = value;
        this.stage = stage;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            writer.name("value").value(value).name("stage").value(stage);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeDetails(JsonWriter writer, EventVisitDataPart visitData) {
        writeDetails(writer);
        visitData.writeDetails(writer);
    }
}
