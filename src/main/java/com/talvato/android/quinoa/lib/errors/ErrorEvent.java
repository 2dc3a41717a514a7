/*
 * Carries one recorded error, its class, prefixed message, time string, trimmed backtrace and a
 * tag list, in a form that Gson can store and that can also be streamed into an event payload. The
 * constructor builds the tag array from the SDK version, app version, app id and an optional tag.
 * writeDetails emits the same keys that the Gson field names use, so a stored event and a written
 * one share field names. ErrorManager builds these from throwables and holds them in shared
 * preferences until they are read back.
 */
package com.talvato.android.quinoa.lib.errors;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.errors.upload.fields.BacktraceLineField;
import com.talvato.android.quinoa.lib.events.IWriteEventDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErrorEvent implements IWriteEventDetails {
    private static final Tracer TRACER = new Tracer(ErrorEvent.class.getSimpleName());

    /**
     * Backtrace array
     */
    @SerializedName("backtrace")
    private final BacktraceLineField[] backtrace;
    /**
     * Simple class name of the error
     */
    @SerializedName("class")
    private final String errorClass;
    /**
     * Error message with prefix
     */
    @SerializedName("message")
    private final String errorMessage;
    /**
     * Formatted date of the error
     */
    @SerializedName("occuredat")
    private final String occuredAt;
    /**
     * Tags with information about the sdk and the app
     */
    @SerializedName("tags")
    private final String[] tags;

    /**
     * formattedDate is stored as given, so the caller picks its format; ErrorManager passes a UTC
     * string in yyyy-MM-dd HH:mm:ss ZZ form.
     */
    public ErrorEvent(BacktraceLineField[] backtrace, String errorClass, String errorMessage,
                      String tag, String sdkVersion, String appVersion, String appId, String formattedDate) {
        this.backtrace = backtrace;
        this.errorClass = errorClass;
        this.errorMessage = errorMessage;
        this.occuredAt = formattedDate;

        // Order is fixed: sdkv:, appv:, app id, then the tag only when it is neither null nor
        // empty. With sdkVersion 4.2.3, appVersion 1.0, appId abc and a null tag the result is
        // [sdkv:4.2.3, appv:1.0, abc].
        List<String> appInfoOrderedList = new ArrayList<>();
        appInfoOrderedList.add("sdkv:" + sdkVersion);
        appInfoOrderedList.add("appv:" + appVersion);
        appInfoOrderedList.add(appId);
        if (!TextUtils.isEmpty(tag)) {
            appInfoOrderedList.add(tag);
        }
        tags = appInfoOrderedList.toArray(new String[appInfoOrderedList.size()]);
    }

    public BacktraceLineField[] getBacktrace() {
        return backtrace;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String[] getTags() {
        return tags;
    }

    public String getErrorClass() {
        return errorClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorEvent)) return false;

        ErrorEvent that = (ErrorEvent) o;

        if (errorClass != null ? !errorClass.equals(that.errorClass) : that.errorClass != null)
            return false;
        if (errorMessage != null ? !errorMessage.equals(that.errorMessage) : that.errorMessage != null)
            return false;
        if (occuredAt != null ? !occuredAt.equals(that.occuredAt) : that.occuredAt != null)
            return false;
        // Arrays.equals compares elements in order, so two backtraces match only when each line
        // field is equal position by position.
        if (!Arrays.equals(tags, that.tags)) return false;
        return Arrays.equals(backtrace, that.backtrace);
    }

    @Override
    public int hashCode() {
        int result = errorClass != null ? errorClass.hashCode() : 0;
        result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
        result = 31 * result + (tags != null ? Arrays.hashCode(tags) : 0);
        result = 31 * result + (backtrace != null ? Arrays.hashCode(backtrace) : 0);
        result = 31 * result + (occuredAt != null ? occuredAt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ErrorEvent{" +
                "errorClass='" + errorClass + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", occuredAt='" + occuredAt + '\'' +
                ", tags=" + Arrays.toString(tags) +
                ", backtrace=" + Arrays.toString(backtrace) +
                '}';
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            // Keys come out in the order class, message, tags, backtrace, occuredat.
            writer
                    .name("class").value(errorClass)
                    .name("message").value(errorMessage);

            writer.name("tags");
            writer.beginArray();
            for (String tag : tags) {
                writer.value(tag);
            }
            writer.endArray();

            writer.name("backtrace");
            writer.beginArray();
            for (BacktraceLineField field : backtrace) {
                // Each backtrace line becomes its own JSON object; the line field writes only its
                // members, so the begin and end calls here supply the object around them.
                writer.beginObject();
                field.writeDetails(writer);
                writer.endObject();
            }
            writer.endArray();

            writer.name("occuredat")
                    .value(occuredAt);

        } catch (IOException e) {
            TRACER.traceError(e);
        }

    }
}
