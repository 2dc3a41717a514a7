/*
 * Stream helpers for HttpRequest connections. applyHeaders copies headers, writeBody sends the
 * UTF-8 body (gzip-compressed if asked), and readStream drains a response; HttpClient.readResponse
 * wraps the input in GZIPInputStream first when the response is gzip-encoded. Headers must go on
 * before writeBody, since getOutputStream connects.
 */
package io.privonor.protection.core;

import android.text.TextUtils;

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

    public static void writeBody(HttpRequest request, HttpURLConnection connection) throws IOException {
        // A null or empty body writes nothing and leaves output disabled.
        if (!TextUtils.isEmpty(request.body)) {
            DataOutputStream dataOutputStream = null;
            try {
                connection.setDoOutput(true);
                // Gzip is chosen only when the "content-encoding" header is exactly "gzip".
                if ("gzip".equals(request.headers.get("content-encoding"))) {
                    dataOutputStream = new DataOutputStream(new GZIPOutputStream(connection.getOutputStream()));
                } else {
                    dataOutputStream = new DataOutputStream(connection.getOutputStream());
                }
                dataOutputStream.write(request.body.getBytes(StandardCharsets.UTF_8));
                dataOutputStream.flush();
            } finally {
                // The close, not the flush, writes the gzip trailer, so the body is complete only
                // after it.
                closeQuietly(dataOutputStream);
            }
        }
    }

    public static void applyHeaders(HttpRequest request, HttpURLConnection connection) {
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
            // Uses the default charset; readLine drops line breaks, so "a\nb" reads as "ab".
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
            // Closing the raw stream too covers the case of a reader that was never built.
            closeQuietly(inputStream);
        }
    }

    public static void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            // An IOException from close is swallowed with no logging.
            stream.close();
        } catch (IOException e) {
        }
    }
}
