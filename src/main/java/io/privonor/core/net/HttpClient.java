/*
 * Sends HTTPS requests described by RequestParams and turns each outcome into an HttpResult.
 * openConnection2 builds the URL with its encoded query and sets timeouts; execute2 then applies
 * method, headers and body, connects, and reads either the response or the error stream.
 * executeAsync hands the same work to the network executor, and download streams a 200 body into a
 * file with progress calls. Exceptions inside execute2 and download are returned as results with
 * status -998 instead of thrown.
 */
package io.privonor.core.net;

import android.util.Log;

import io.privonor.sdk.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    public static HttpResult execute2(RequestParams httpRequest) throws IOException {

        HttpsURLConnection connection = null;
        try {
            URLConnection conn = openConnection2(httpRequest);

            if (!(conn instanceof HttpsURLConnection)) {
                throw new IllegalStateException("Only Https connection allowed or set allowHttp in the HttpRequest");
            }
            connection = (HttpsURLConnection) conn;
            // Method, headers and body must be set before connecting, since HttpURLConnection
            // rejects those changes once connected.
            connection.setRequestMethod(httpRequest.method);
            HttpResult httpResult;
            HttpUtils.applyHeaders(httpRequest, connection);
            HttpUtils.writeBody(httpRequest, connection);

            // connect() has no effect on a connection that is already open, so it is harmless
            // after a body write.
            connection.connect();

            final int statusCode = connection.getResponseCode();

            if (statusCode >= 200 && statusCode < 300) {
                // Successful request
                httpResult = new HttpResult(statusCode, readResponse(connection), null);
            } else {
                // Http response exception
                httpResult = new HttpResult(statusCode, null, new HttpStatusException(
                        "Http Error", HttpUtils.readStream(connection.getErrorStream()), statusCode));
            }

            return httpResult;

        } catch (Exception e) {
            // Every exception, including the HTTPS check above and an unreachable host, becomes
            // status -998 with the cause wrapped.
            return new HttpResult(-998, null, new HttpStatusException("Exception", e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The HttpCallable runs on the NETWORK executor and its result goes to the callback on the MAIN
     * executor.
     */
    public static void executeAsync(RequestParams httpRequest, Callback2 callback) {
        // Setup failures are reported to callback.onError on the calling thread, not on the MAIN
        // executor.
        try {
            final RequestExecutors executorRegistry = RequestExecutors.getInstance();

            final HttpCallable httpCallable = new HttpCallable(httpRequest);
            // The anonymous subclass carries HttpResult as its type argument for the registry.
            final TypeReference<HttpResult> refl = new TypeReference<HttpResult>() { };

            executorRegistry.execute(httpCallable, refl, ExecutorType.NETWORK, ExecutorType.MAIN, callback);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    public static HttpResult download(RequestParams httpRequest, String saveDir, String saveName,
                                      Marker marker) throws IOException {

        HttpsURLConnection connection = null;
        FileOutputStream fileOutputStream = null;
        InputStream input = null;
        try {
            URLConnection conn = openConnection2(httpRequest);
            // No HTTPS check here: a non-HTTPS connection fails this cast and is returned as a
            // -998 result.
            connection = (HttpsURLConnection) conn;
            connection.setRequestMethod(httpRequest.method);
            HttpUtils.applyHeaders(httpRequest, connection);

            // Shortens the 60 second connect timeout from openConnection2 to 1 second; the read
            // timeout stays at 60 seconds.
            connection.setConnectTimeout(1000);

            HttpUtils.writeBody(httpRequest, connection);
            connection.connect();


            final int statusCode = connection.getResponseCode();
            HttpResult httpResult;
            // Only exactly 200 writes a file; a 206 or any other status takes the error branch and
            // creates nothing on disk.
            if (statusCode == 200) {
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dir, saveName);
                // An existing file with this name is truncated and overwritten.
                fileOutputStream = new FileOutputStream(file);
                input = connection.getInputStream();
                byte[] buf = new byte[1024 * 32];
                int bytesRead = 0;
                // getContentLength is -1 when the length is unknown, so the progress totals can be
                // -1.
                int contentLength = connection.getContentLength();
                int totalRead = 0;
                while ((bytesRead = input.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, bytesRead);

                    totalRead += bytesRead;
                    // Reports the running byte total after each chunk; marker must be a
                    // ProgressListener or the cast throws and the call returns -998, leaving a
                    // partial file.
                    if (marker != null) {
                        ((ProgressListener) marker).onProgress(totalRead, contentLength);
                    }
                }

                // Final report with both arguments equal, e.g. a 100000 byte body ends with
                // onProgress(100000, 100000); an empty body gets no final call.
                if (marker != null && totalRead > 0) {
                    ((ProgressListener) marker).onProgress(contentLength, contentLength);
                }

                fileOutputStream.flush();

                httpResult = new HttpResult(statusCode, null, null);
            } else {
                httpResult = new HttpResult(statusCode, null, new HttpStatusException(
                        "Http Error", HttpUtils.readStream(connection.getErrorStream()), statusCode));
            }

            return httpResult;

        } catch (Exception e) {
            return new HttpResult(-998, null, new HttpStatusException("Exception", e));
        } finally {
            HttpUtils.closeQuietly(input);
            HttpUtils.closeQuietly(fileOutputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static URLConnection openConnection2(RequestParams httpRequest) throws IOException, HttpStatusException {
        // Anything not starting with "http" is rejected before any connection is made.
        if (!httpRequest.url.startsWith("http")) {
            throw new HttpStatusException("There is no HOST for the provided url: " + httpRequest.url);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(httpRequest.url);

        if (httpRequest.params != null && !httpRequest.params.isEmpty()) {
            int i = 0;
            for (Map.Entry<String, String> next: httpRequest.params.entrySet()) {
                try {
                    if (i == 0) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }
                    sb.append(String.format("%s=%s", next.getKey(), URLEncoder.encode(next.getValue(), "UTF-8")));

                    i++;
                } catch (UnsupportedEncodingException e) {
                    Log.e("PrivonorNetwork", "Unable to encode params");
                }
            }
        }

        URL url = new URL(sb.toString());
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(60 * 1000);
        connection.setReadTimeout(60 * 1000);
        connection.setDoInput(true);
        connection.setUseCaches(httpRequest.compressed);
        return connection;
    }

    /**
     * Unzips the body only when Content-Encoding equals gzip exactly; any other value, or none, is
     * read as is.
     */
    public static String readResponse(HttpURLConnection connection) throws IOException {
        String encoding = connection.getContentEncoding();
        if ("gzip".equals(encoding)) {
            return HttpUtils.readStream(new GZIPInputStream(connection.getInputStream()));
        } else {
            return HttpUtils.readStream(connection.getInputStream());
        }
    }

}
