/*
 * Helpers that move data through an HttpURLConnection: applyHeaders copies the request headers,
 * writeBody sends the UTF-8 body (gzip-compressed if asked), and readStream drains a response
 * stream into a String. Call applyHeaders before writeBody, because getOutputStream connects and
 * header changes after that are rejected. closeQuietly ends each stream without throwing.
 */
package io.privonor.core.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class HttpUtils {
    private static final String TAG = "SdkNetwork";

    /**
     * A null or empty body sends nothing and never switches the connection to output, so no output
     * stream is opened.
     */
    public static void writeBody(RequestParams request, HttpURLConnection connection) throws IOException {
        if (!TextUtils.isEmpty(request.body)) {
            DataOutputStream dataOutputStream = null;
            try {
                connection.setDoOutput(true);
                // Compression is chosen only when the header map holds "content-encoding" mapped
                // exactly to "gzip", which is the entry SentryReporter.postJson adds.
                if ("gzip".equals(request.headers.get("content-encoding"))) {
                    dataOutputStream = new DataOutputStream(new GZIPOutputStream(connection.getOutputStream()));
                } else {
                    dataOutputStream = new DataOutputStream(connection.getOutputStream());
                }
                dataOutputStream.write(request.body.getBytes(StandardCharsets.UTF_8));
                dataOutputStream.flush();
            } finally {
                // The close, not the flush above, makes GZIPOutputStream write its trailer, so the
                // compressed body is complete only after this close.
                closeQuietly(dataOutputStream);
            }
        }
    }

    public static void applyHeaders(RequestParams request, HttpURLConnection connection) {
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    public static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        BufferedReader reader = null;
        try {
            StringBuilder result = new StringBuilder();
            // InputStreamReader uses the platform default charset here, and readLine strips line
            // breaks, so "a\nb" comes back as "ab".
            reader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String str = reader.readLine();
                if (str != null) {
                    result.append(str);
                } else {
                    return result.toString();
                }
            }
        } finally {
            closeQuietly(reader);
            // Closing the raw stream as well covers the case where the reader was never built.
            closeQuietly(inputStream);
        }
    }

    public static void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // Close failures are logged under the SdkNetwork tag and not rethrown, so a failed
            // close never replaces the caller's result or exception.
            Log.e(TAG, "Unable to close the stream", e);
        }
    }


}
