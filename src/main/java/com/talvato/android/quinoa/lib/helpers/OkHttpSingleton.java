/*
 * Holds one OkHttpClient, built eagerly when the class loads, with 30-second connect and read
 * timeouts; callers that need changes derive from it with newBuilder, as the event upload does.
 */
package com.talvato.android.quinoa.lib.helpers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One OkHttpClient for the SDK, so its requests share connections and threads.
 */
public final class OkHttpSingleton {
    private static final OkHttpSingleton INSTANCE = new OkHttpSingleton();

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private OkHttpSingleton() {
    }

    public static OkHttpSingleton getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
