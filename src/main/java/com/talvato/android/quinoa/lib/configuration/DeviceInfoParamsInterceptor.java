/*
 * OkHttp interceptor that rebuilds each outgoing request's URL, adding device and SDK state as
 * query parameters before passing the request on down the chain.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.SdkManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the device's state to each config request: airplane mode, battery saver, battery level,
 * whether the SDK is started and whether the user opted out.
 */
public class DeviceInfoParamsInterceptor implements Interceptor {
    private final DeviceServices deviceServices;
    private final SdkManager sdkManager;
    /**
     * Fixed when the interceptor is made. A change of opt-out choice needs a new interceptor,
     * whereas the other values are read anew for each request.
     */
    private final boolean optedOut;

    public DeviceInfoParamsInterceptor(DeviceServices deviceServices, SdkManager sdkManager, boolean optedOut) {
        this.deviceServices = deviceServices;
        this.sdkManager = sdkManager;
        this.optedOut = optedOut;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The parameters are added to any query the URL already has. The booleans and the battery
        // level are sent as their String.valueOf text, for example "true" or "false".
        HttpUrl url = chain.request().url().newBuilder()
                .addQueryParameter("airplane", String.valueOf(deviceServices.isAirplaneMode()))
                .addQueryParameter("power_saving", String.valueOf(deviceServices.isBatteryPowerSaving()))
                .addQueryParameter("battery", String.valueOf(deviceServices.getBatteryLevel()))
                .addQueryParameter("sdk_started", String.valueOf(sdkManager.isSdkStarted()))
                .addQueryParameter("ioptout", String.valueOf(optedOut))
                .build();
        // Only the URL is replaced. The method, headers and body come from the original request
        // through newBuilder.
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
