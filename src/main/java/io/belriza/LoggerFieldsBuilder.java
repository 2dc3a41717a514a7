/*
 * Fluent LoggerFields whose with overloads each add one keyed value and return a builder for
 * chaining.
 */
package io.belriza;

public interface LoggerFieldsBuilder extends LoggerFields {
    LoggerFieldsBuilder with(String key, boolean value);

    LoggerFieldsBuilder with(String key, int value);

    LoggerFieldsBuilder with(String key, long value);

    LoggerFieldsBuilder with(String key, double value);

    LoggerFieldsBuilder with(String key, String value);

    LoggerFieldsBuilder with(String key, Throwable error);
}
