package io.privonor.core.net;

import android.util.Base64OutputStream;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.heartbeatinfo.HeartBeatInfoStorage;
import com.google.firebase.heartbeatinfo.HeartBeatResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one of three request kinds, chosen by arity: 0 is a RequestParams, 2 is a protection
 * HttpRequest and 1 is a heartbeat controller.
 */
public final class HttpCallable implements Callable {

    private final Object instance;
    private final int arity;

    public HttpCallable(RequestParams request) {
        this.arity = 0;
        this.instance = request;
    }

    public HttpCallable(final io.privonor.protection.core.HttpRequest request) {
        this.arity = 2;
        this.instance = request;
    }

    public HttpCallable(DefaultHeartBeatController controller) {
        this.arity = 1;
        this.instance = controller;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        io.privonor.protection.core.HttpResponse httpResponse;
        HttpsURLConnection connection = null;
        // The constructor sets the arity, and it decides which cast below is valid.
        switch (this.arity) {
        case 0: {
            return HttpClient.execute2((RequestParams)this.instance);
        }
        case 2: {
            final io.privonor.protection.core.HttpRequest httpRequest = (io.privonor.protection.core.HttpRequest)this.instance;
            try {
                URLConnection conn = io.privonor.protection.core.HttpClient.openConnection3(httpRequest);

                if (!(conn instanceof HttpsURLConnection)) {
                    throw new IllegalStateException("Only Https connection allowed or set allowHttp in the HttpRequest");
                }

                connection = (HttpsURLConnection) conn;

                connection.setRequestMethod(httpRequest.method);
                io.privonor.protection.core.HttpUtils.applyHeaders(httpRequest, connection);
                io.privonor.protection.core.HttpUtils.writeBody(httpRequest, connection);

                connection.connect();

                final int statusCode = connection.getResponseCode();

                if (statusCode >= 200 && statusCode < 300) {
                    // Successful request
                    httpResponse = new io.privonor.protection.core.HttpResponse(
                            statusCode, io.privonor.protection.core.HttpClient.readResponse(connection), null);
                } else {
                    // Http response exception
                    httpResponse =
                            new io.privonor.protection.core.HttpResponse(statusCode, null, new io.privonor.protection.core.HttpStatusException(
                            "Http Error", io.privonor.protection.core.HttpUtils.readStream(connection.getErrorStream()), statusCode));
                }

            } catch (Exception e) {
                // As in HttpClient, every failure maps to status -998 rather than being thrown.
                httpResponse = new io.privonor.protection.core.HttpResponse(
                        -998, null, new io.privonor.protection.core.HttpStatusException("Exception", e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            break;
        }
        default: {
            final DefaultHeartBeatController controller = (DefaultHeartBeatController)this.instance;
            // Locking the controller makes the read and the delete happen together, so a heartbeat
            // stored between the two steps cannot be lost.
            synchronized (controller) {
                HeartBeatInfoStorage storage = controller.storageProvider.get();
                List<HeartBeatResult> allHeartBeats = storage.getAllHeartBeats();
                storage.deleteAllHeartBeats();
                JSONArray heartBeats = new JSONArray();
                for (int i = 0; i < allHeartBeats.size(); i++) {
                    HeartBeatResult result = allHeartBeats.get(i);
                    JSONObject heartBeat = new JSONObject();
                    heartBeat.put("agent", result.getUserAgent());
                    heartBeat.put("dates", new JSONArray(result.getUsedDates()));
                    heartBeats.put(heartBeat);
                }
                JSONObject output = new JSONObject();
                output.put("heartbeats", heartBeats);
                output.put("version", "2");
                // The result is built into memory as {"heartbeats":[...],"version":"2"}.
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // Gzipped JSON, encoded as URL-safe Base64 without padding or line wraps
                try (Base64OutputStream base64Stream = new Base64OutputStream(byteStream, 11);
                     GZIPOutputStream gzipStream = new GZIPOutputStream(base64Stream)) {
                    gzipStream.write(output.toString().getBytes("UTF-8"));
                }
                // The streams are closed before this read, so the gzip trailer and the final
                // Base64 bytes have been flushed.
                return byteStream.toString("UTF-8");
            }
        }
        }
        return httpResponse;
    }

}
