/*
 * Reports error events and converts Java data into org.json values. reportError serialises a
 * SentryEvent and hands it to postJson, which wraps the JSON text in a POST RequestParams and runs
 * it through HttpClient, either synchronously or asynchronously. mapToJson and
 * collectionToJsonArray call each other to turn nested maps and collections into trees of
 * JSONObject and JSONArray. reportError catches every exception, so a caller never sees a
 * reporting failure.
 */
package io.privonor.core.net;

import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends error events to the reporting endpoint and converts maps and collections to JSON.
 */
public class SentryReporter {
    private static final String TAG = "SdkSentry";

    /**
     * The error reporting endpoint; a setting that a run points at its own server.
     */
    public static String reportUrl = "https://errors.example/v1/frontend-error/sentry";

    /**
     * Posts the given event as JSON to the error reporting endpoint.
     *
     * @param event {@link SentryEvent}
     */
    public static void reportError(SentryEvent event) {

        try {
            // An exception from toJsonObject also lands in the catch below, so an event that
            // cannot be serialised is dropped and no request is made.
            JSONObject eventJson = event.toJsonObject();

            Map<String, String> headers = new HashMap<>(2);
            headers.put("Content-Type", "application/json");

            // Sent asynchronously, without gzip and with no query parameters; Content-Type is the
            // only header set.
            postJson(
                    reportUrl,
                    eventJson,
                    Collections.emptyMap(),
                    headers,
                    false,
                    true
            );

        } catch (Exception e) {
            // Failures while reporting are ignored.
        }

    }

    public static JSONObject mapToJson(Map<?, ?> map) throws JSONException {
        JSONObject object = new JSONObject();

        // Keys become text through toString; a null value throws NullPointerException at the final
        // value.toString() branch.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = entry.getKey().toString();
            Object value = entry.getValue();

            // Branch order matters: a value that is both a Map and JsonObjectConvertible is
            // converted as a map.
            if (value instanceof Map) {
                object.put(key, mapToJson((Map<?, ?>) value));
            } else if (value instanceof List) {
                object.put(key, collectionToJsonArray((List<?>) value));
            } else if (value instanceof JsonObjectConvertible) {
                object.put(key, ((JsonObjectConvertible) value).toJsonObject());
            } else if (value instanceof JsonArrayConvertible) {
                object.put(key, ((JsonArrayConvertible) value).toJsonArray());
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                object.put(key, value);
            } else if (value instanceof Integer) {
                object.put(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                object.put(key, ((Long) value).longValue());
            } else if (value instanceof Boolean) {
                object.put(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                object.put(key, ((Float) value).floatValue());
            } else if (value instanceof Double) {
                object.put(key, ((Double) value).doubleValue());
            } else {
                // Every other type, including Short, Character and enums, is stored as its
                // toString text; for example LogLevel.WARN becomes "warn".
                object.put(key, value.toString());
            }
        }

        return object;
    }

    /**
     * Short helper to check String
     */
    public static boolean isNullOrEmpty(String src) {
        return src == null || src.isEmpty();
    }

    /**
     * Short helper to check Map
     */
    public static boolean isNullOrEmpty(Map<?, ?> src) {
        return src == null || src.isEmpty();
    }

    /**
     * Converts all values of the given Collection to JSON values.
     *
     * @see SentryReporter#mapToJson(Map)
     */
    public static <T> JSONArray collectionToJsonArray(Collection<T> collection) throws JSONException {

        JSONArray array = new JSONArray();

        // Each element is converted by the same branch order as mapToJson, with nested maps and
        // collections recursing, so [1, {"a": [2]}] keeps its nesting.
        for (T value : collection) {
            if (value instanceof Map) {
                array.put(mapToJson((Map<?, ?>) value));
            } else if (value instanceof Collection) {
                array.put(collectionToJsonArray((Collection<?>) value));
            } else if (value instanceof JsonObjectConvertible) {
                array.put(((JsonObjectConvertible) value).toJsonObject());
            } else if (value instanceof JsonArrayConvertible) {
                array.put(((JsonArrayConvertible) value).toJsonArray());
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                array.put(value);
            } else if (value instanceof Integer) {
                array.put(((Integer) value).intValue());
            } else if (value instanceof Long) {
                array.put(((Long) value).longValue());
            } else if (value instanceof Boolean) {
                array.put(((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                array.put(((Float) value).floatValue());
            } else if (value instanceof Double) {
                array.put(((Double) value).doubleValue());
            } else {
                array.put(value.toString());
            }
        }
        return array;
    }



    public static void postJson(String url,
                                JSONObject json,
                                Map<String, String> params,
                                Map<String, String> headers,
                                boolean useGZIPCompression,
                                boolean async) {
        // The whole JSON body goes to the debug log before it is sent.
        Log.d(TAG, "HTTP POST " + url + " with JSON body " + json);
        String jsonString = json.toString();
        RequestParams requestParams = new RequestParams("POST", url, headers, params);
        requestParams.body = jsonString;
        if (useGZIPCompression) {
            // HttpUtils.writeBody checks this header to gzip the body.
            requestParams.headers.put("content-encoding", "gzip");
        }
        try {
            // async false calls execute2 and true calls executeAsync; an exception from either is
            // logged and dropped below, while a null json throws above, outside the try.
            if (!async) {
                HttpClient.execute2(requestParams);
            } else {
                HttpClient.executeAsync(requestParams, new NetworkCallback(0));
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception while making network request.", e);
        }
    }
}
