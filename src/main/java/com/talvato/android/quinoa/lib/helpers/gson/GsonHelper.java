/*
 * Writes optional name and value pairs into a JsonWriter that is inside an object; any IOException
 * passes to the caller.
 */
package com.talvato.android.quinoa.lib.helpers.gson;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class GsonHelper {
    private GsonHelper() {
    }

    /** Writes the name and value unless the value is null. */
    public static void writeIfPresent(JsonWriter writer, String name, String value) throws IOException {
        if (value != null) {
            writer.name(name).value(value);
        }
    }

    /**
     * A long cannot be absent, so this form always writes.
     */
    public static void writeIfPresent(JsonWriter writer, String name, long value) throws IOException {
        writer.name(name).value(value);
    }
}
