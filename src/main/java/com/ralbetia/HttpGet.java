/*
 * Builds query URLs and sends asynchronous GETs through one shared OkHttpClient, filling a b.f
 * with the status, the Expires header, the JSON body or an error. Both outcomes are posted to
 * b.handler, so b.a() must have created that handler before get runs. Each response also sets the
 * shared kill switch b.off from its X-Ralbetia-Off header.
 */
package com.ralbetia;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/** An HTTP GET whose answer comes back on the main thread. */
final class HttpGet {

    /**
     * One client for all instances, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final String tag;

    HttpGet(String tag) {
        this.tag = tag;
    }

    static String buildUrl(String base, List<NameValuePair> params) {
        HttpUrl.Builder url = HttpUrl.get(base).newBuilder();
        for (NameValuePair param : params)
            url.addQueryParameter(param.getName(), param.getValue());
        return url.build().toString();
    }

    void get(String url, List<NameValuePair> headers, final b.e callback) {
        Request.Builder request = new Request.Builder().url(url);
        for (NameValuePair header : headers)
            request.header(header.getName(), header.getValue());
        // result starts with status Error, so a failure only needs to set error.
        final b.f result = new b.f();
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (BuildConfig.DEBUG)
                    Log.i(RalbetiaConstants.TAG, tag + "\n" + e);
                result.error = e;
                b.handler.post(() -> callback.onResponse(result));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    // Read before the body, so the switch updates even when the body fails to
                    // parse; no header, or any value but "Y", clears it.
                    b.off = "Y".equals(response.header("X-Ralbetia-Off"));
                    result.s = response.isSuccessful() ? Ralbetia.Status.Complete : Ralbetia.Status.Error;
                    result.h.f = response.header("Expires");
                    // A non-JSON or empty body throws here, and the catch turns the result into an
                    // Error.
                    result.o = new JSONObject(response.body().string());
                } catch (Exception e) {
                    if (BuildConfig.DEBUG)
                        Log.i(RalbetiaConstants.TAG, tag + "\n" + e);
                    result.s = Ralbetia.Status.Error;
                    result.error = e instanceof IOException ? (IOException) e : new IOException(e);
                }
                b.handler.post(() -> callback.onResponse(result));
            }
        });
    }
}
