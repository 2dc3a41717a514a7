/*
 * Collects string key/value fields for log calls; each primitive overload converts its value to
 * text and funnels into the String overload, which stores it in a HashMap and returns this so
 * calls chain. Callers read the result through getFields.
 */
package io.belriza;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultLoggerFieldsBuilder implements LoggerFieldsBuilder
{
    public final Map<String, String> fields;

    public DefaultLoggerFieldsBuilder() {
        fields = new HashMap<>();
    }

    @Override
    public Map<String, String> getFields() {
        // The unmodifiable wrapper is a live view, so fields added later through with() still
        // appear in it, but callers cannot change it.
        return Collections.unmodifiableMap(fields);
    }

    public LoggerFieldsBuilder with(String key, char value) {
        // A char is quoted, so x is stored as 'x'.
        return with(key, "'"+value+"'");
    }

    public LoggerFieldsBuilder with(String key, boolean value) {
        return with(key, Boolean.toString(value));
    }

    public LoggerFieldsBuilder with(String key, byte value) {
        return with(key, Byte.toString(value));
    }

    public LoggerFieldsBuilder with(String key, short value) {
        return with(key, Short.toString(value));
    }

    public LoggerFieldsBuilder with(String key, int value) {
        return with(key, Integer.toString(value));
    }

    public LoggerFieldsBuilder with(String key, long value) {
        return with(key, Long.toString(value));
    }

    public LoggerFieldsBuilder with(String key, float value) {
        return with(key, Float.toString(value));
    }

    public LoggerFieldsBuilder with(String key, double value) {
        return with(key, Double.toString(value));
    }

    public LoggerFieldsBuilder with(String key, String value) {
        // A repeated key replaces the earlier value.
        fields.put(key, value);
        return this;
    }

    public LoggerFieldsBuilder with(String key, Throwable error) {
        // Stores the whole printed stack trace, causes included, as the value; error must not be
        // null.
        StringWriter w = new StringWriter();
        PrintWriter p = new PrintWriter(w);
        error.printStackTrace(p);
        fields.put(key, w.toString());
        return this;
    }


}
