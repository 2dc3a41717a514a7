/*
 * Turns a view intent into a URL request that carries the intent's string extras as query
 * parameters, and acts as its own promise: resolve and reject complete the shared future that
 * validate hands out.
 */
package io.belriza;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class DeepLinkPromise extends UrlRequest
        implements PreliminaryRetargetingParameters,
                Promise<PreliminaryRetargetingParameters.ValidateResult> {

    public final PromiseFuture<ValidateResult> promise = new PromiseFuture<>();

    public DeepLinkPromise(String url, Map<String, String> queryParams) {
        super(true, url, queryParams);
    }

    /**
     * Returns null unless the intent is a view action with both a data URI and an extras bundle.
     * Only String-valued extras are copied, so an integer extra, for example, is dropped.
     */
    public static DeepLinkPromise fromIntent(Intent intent) {
        if (intent == null) return null;
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) return null;
        String uri = intent.getDataString();
        Bundle params = intent.getExtras();
        if (uri == null || params == null) return null;
        Map<String, String> paramMap = new HashMap<>();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                paramMap.put(key, (String) value);
            }
        }
        return new DeepLinkPromise(uri, paramMap);
    }

    @Override
    public Future<ValidateResult> validate() {
        return promise;
    }

    @Override
    public void reject(Throwable e) {
        promise.reject(e);
    }

    @Override
    public void resolve(ValidateResult value) {
        promise.resolve(value);
    }
}
