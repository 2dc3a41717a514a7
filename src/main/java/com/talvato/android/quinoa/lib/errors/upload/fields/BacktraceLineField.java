/*
 * One line of an error's backtrace, written with the same keys whether Gson serializes it or
 * writeDetails does. All three parts are kept as strings.
 */
package com.talvato.android.quinoa.lib.errors.upload.fields;

import com.google.gson.stream.JsonWriter;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.events.IWriteEventDetails;

import java.io.IOException;

/**
 * One line of an error's backtrace.
 */
public class BacktraceLineField implements IWriteEventDetails {
    /**
     * These keys match the names written by writeDetails, so both routes give the same JSON.
     */
    @SerializedName("file")
    private final String file;
    @SerializedName("number")
    private final String number;
    @SerializedName("method")
    private final String method;

    public BacktraceLineField(String file, String number, String method) {
        this.file = file;
        this.number = number;
        this.method = method;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            writer.name("file").value(file).name("number").value(number).name("method").value(method);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BacktraceLineField)) return false;
        BacktraceLineField that = (BacktraceLineField) o;
        // String.valueOf turns null into "null". A null part therefore equals a part holding the
        // text "null".
        return String.valueOf(file).equals(String.valueOf(that.file)) && String.valueOf(number).equals(String.valueOf(that.number))
                && String.valueOf(method).equals(String.valueOf(that.method));
    }

    @Override
    public int hashCode() {
        // The parts are joined, so file "A", number "1", method "b" hash as "A1b". Equal parts
        // always give equal strings, which keeps this consistent with equals.
        return (String.valueOf(file) + number + method).hashCode();
    }

    @Override
    public String toString() {
        // Gives the form file:number method, for example "A:1 b".
        return file + ":" + number + " " + method;
    }
}
