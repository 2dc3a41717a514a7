/*
 * Tags every outgoing OkHttp request with the user, app, app version, Android SDK level, device
 * model and SDK version as query parameters. The values are captured once in the constructor, so a
 * change of user or app version needs a new interceptor. intercept then rebuilds each request URL,
 * logs it and passes the rewritten request down the chain.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.os.Build;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

public class QueryParamsInterceptor implements Interceptor {
    private static final Tracer TRACER = new Tracer(QueryParamsInterceptor.class.getSimpleName());

    private String appId;
    private String userId;
    private int appVersionCode;
    private String sdkVersion;
    private int androidVersion;
    private String deviceModel;

    public QueryParamsInterceptor(QuinoaContext quinoaContext, String userId) {
        this.appId = quinoaContext.getAppId();
        this.userId = userId;
        this.appVersionCode = quinoaContext.getAppVersionCode();
        this.androidVersion = Build.VERSION.SDK_INT;
        this.deviceModel = Build.MODEL;
        this.sdkVersion = "4.2.3";
    }

    /**
     * Adds the common query parameters to each request.
     *
     * @param chain chain to continue on
     * @return response to request
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // addQueryParameter appends rather than replaces, so a URL that already carries one of
        // these names ends up with that name twice.
        HttpUrl url = chain.request().url().newBuilder()
                .addQueryParameter("user_id", userId)
                .addQueryParameter("app_id", appId)
                .addQueryParameter("v", String.valueOf(appVersionCode))
                .addQueryParameter("a", String.valueOf(androidVersion))
                .addQueryParameter("m", deviceModel)
                .addQueryParameter("sdkv", sdkVersion)
                .build();

        TRACER.trace("Executing request: " + url);

        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
