/*
 * Takes all recorded errors out of storage, posts them as one JSON array to the configured
 * endpoint and traces the outcome. Both upload services call doJob. When there is nothing to send,
 * no request is made. The shared OkHttp client is extended for each call with an interceptor that
 * adds the user's query parameters.
 */
package com.talvato.android.quinoa.lib.errors.upload;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.errors.ErrorEvent;
import com.talvato.android.quinoa.lib.errors.ErrorManager;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the recorded errors to the server as one JSON array and clears them.
 */
class ErrorUploadingTask {
    private static final Tracer TRACER = new Tracer("ErrorUploadingTask");

    private final QuinoaContext quinoaContext;

    ErrorUploadingTask(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    void doJob() {
        // The errors are cleared before the request is sent, and a failed request does not put
        // them back.
        ErrorEvent[] errors = new ErrorManager(quinoaContext).getErrorsAndClear();
        if (errors.length == 0) {
            return;
        }
        Request request = new Request.Builder().url(QuinoaSettingsManager.getInstance().getErrorUploadEndpoint())
                .post(RequestBody.create(GlobalGson.INSTANCE.toJson(errors), MediaType.parse("application/json"))).build();
        // newBuilder makes a client for this call that shares the singleton's setup and adds the
        // query interceptor. try-with-resources closes the response.
        try (Response response = OkHttpSingleton.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(new QueryParamsInterceptor(quinoaContext, new UserDataManager(quinoaContext).getUserId()))
                .build().newCall(request).execute()) {
            // Any HTTP code, including error codes, is only traced; the errors stay cleared.
            TRACER.trace("Uploaded " + errors.length + " errors: HTTP " + response.code());
        } catch (Exception e) {
            // Every exception, including network failures, is only traced, so the calling service
            // never sees a failure.
            TRACER.traceWarning("Error upload failed", e);
        }
    }
}
