/*
 * Fetches the SDK configuration over HTTP with OkHttp and turns the JSON reply into a
 * ConfigUpdate. download builds the URL from the first request and sends a GET through a client
 * with query and device-info interceptors. parseResponse then decodes the body with Gson, drops an
 * invalid notification and converts the sensor config into SensorConfigSettings. onPostExecute
 * hands the result to the registered callbacks and, when the server sent an SDK state, broadcasts
 * a force start or force stop to RestartReceiver. Failures inside download are caught and returned
 * as a DOWNLOAD_FAILURE update rather than thrown.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.RestartReceiver;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.Sense360;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotification;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the SDK configuration from the configuration endpoint using OkHttp.
 */
public class ConfigDownloader {
    private static final Tracer TRACER = new Tracer("ConfigDownloader");
    /**
     * The constructor copies the caller's callbacks into this list, so later changes to the
     * caller's list have no effect here; addCallback appends to this copy.
     */
    private final List<ConfigUpdateCallback> callbacks = new ArrayList<>(5);
    private final QuinoaContext quinoaContext;
    private final QuinoaNotificationManager quinoaNotificationManager;
    private final SdkManager sdkManager;
    /**
     * Fixed for the life of the instance. When set, parsing stops once the SDK-active flag is
     * read, and the callbacks are not notified.
     */
    private final boolean logDeviceInfoAndCheckSdkState;

    public ConfigDownloader(final List<ConfigUpdateCallback> callbacks,
                            final QuinoaContext quinoaContext,
                            final QuinoaNotificationManager quinoaNotificationManager,
                            final SdkManager sdkManager,
                            final boolean logDeviceInfoAndCheckSdkState) {
        this.callbacks.addAll(callbacks);
        this.quinoaContext = quinoaContext;
        this.quinoaNotificationManager = quinoaNotificationManager;
        this.sdkManager = sdkManager;
        this.logDeviceInfoAndCheckSdkState = logDeviceInfoAndCheckSdkState;
    }

    public void addCallback(ConfigUpdateCallback callback) {
        this.callbacks.add(callback);
    }

    @VisibleForTesting
    ConfigUpdate download(final ConfigDownloadRequest... requests) {
        try {

            // Only the first request is used. An empty array throws here, and the catch below
            // turns that into DOWNLOAD_FAILURE.
            HttpUrl url = buildUrl(requests[0]);
            TRACER.trace("Getting configuration from url " + url);

            // execute() blocks the calling thread until the reply arrives or the call fails.
            return parseResponse(getOkHttpClient(requests[0].getUserId()).newCall(new Request.Builder().url(url).get().build()).execute());
        } catch (final Exception ex) {
            // Errors from building the URL, setting up the client or the network call are passed
            // to HttpExceptionHandler and then reported as a failed download.
            getHttpExceptionHandler().handle(TRACER, ex);
            return new ConfigUpdate(new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_FAILURE));
        }
    }

    @VisibleForTesting
    void onPostExecute(final ConfigUpdate result) {
        // In device-info mode the callbacks are skipped, but the SDK-state broadcast below still
        // runs.
        if (callbacks != null && !logDeviceInfoAndCheckSdkState) {
            for (ConfigUpdateCallback callback : callbacks) {
                callback.statusChanged(result);
            }
        }

        // The broadcast is sent only for a successful download that carried an is_sdk_active
        // value. For example, true sends FORCE_START and false sends FORCE_STOP, while a missing
        // value sends nothing.
        if (result.getStatus() == ConfigSettingsStatus.DOWNLOAD_SUCCESS && result.hasSdkActiveValue()) {
            TRACER.trace("Received isSdkActive = " + result.isSdkActive());
            Intent restartReceiver = quinoaContext.createIntent(RestartReceiver.class);
            if (result.isSdkActive()) {
                restartReceiver.setAction("com.talvato.android.quinoa.lib.intent.action.FORCE_START");
            } else {
                restartReceiver.setAction("com.talvato.android.quinoa.lib.intent.action.FORCE_STOP");
            }
            quinoaContext.sendBroadcast(restartReceiver);
        }
    }

    @VisibleForTesting
    HttpUrl buildUrl(final ConfigDownloadRequest request) {
        // "w" carries "true" or "false" depending on whether Wi-Fi is connected when the URL is
        // built.
        String isWifiOn = Boolean.toString(new DeviceServices(quinoaContext).isWifiConnected());
        // HttpUrl.parse returns null for a malformed base URL. The newBuilder call then throws,
        // and download catches that as a failure.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(getBaseUrl()).newBuilder();
        httpBuilder.addQueryParameter("w", isWifiOn);
        if (sdkManager.isInDebugMode()) {
            httpBuilder.addQueryParameter("debug", String.valueOf(1));
        }

        // For example, a debug build running a testing feature gets "?w=true&debug=1&test=<feature
        // id>" added to the endpoint.
        if (request.hasTestingFeature()) {
            httpBuilder.addQueryParameter("test", String.valueOf(request.getTestingFeatureId()));
        }

        return httpBuilder.build();
    }

    /**
     * A new DeviceServices and SdkManager are created here, and the opt-out state is read each
     * time a client is built.
     */
    private DeviceInfoParamsInterceptor getDeviceInfoParamsInterceptor() {
        final DeviceServices deviceServices = new DeviceServices(quinoaContext);
        final SdkManager sdkManager = new SdkManager(quinoaContext);
        final boolean ioptout = Sense360.isUserOptedOut(quinoaContext.getContext());
        return new DeviceInfoParamsInterceptor(deviceServices, sdkManager, ioptout);
    }

    private ConfigUpdate parseResponse(final Response response) {
        try {
            String loggingPrefix =  logDeviceInfoAndCheckSdkState ? "Log Device Info and Check SDK State " : "";
            TRACER.trace(loggingPrefix +  "HTTP Code is " + response.code());
            // The body is read before the status check so that error bodies can be logged too.
            // OkHttp's string() consumes the body and closes it.
            String body = response.body().string();

            if (response.isSuccessful()) {
                TRACER.trace("Received response: " + body);
                final ConfigDownloadResponse settingsDownloadResponse = GlobalGson.INSTANCE.fromJson(body, ConfigDownloadResponse.class);
                Boolean isSdkActive = settingsDownloadResponse.getIsSdkActive();
                // The SDK-active flag is stored before the notification and sensor config are
                // checked. A later conversion error still leaves the new flag saved, and a missing
                // key stores null.
                this.sdkManager.setSdkActive(isSdkActive);
                // Device-info mode returns success with null settings and no notification,
                // skipping the rest of the parsing.
                if (logDeviceInfoAndCheckSdkState) {
                    ConfigSettingsStatusResult result = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_SUCCESS, null, isSdkActive);
                    return new ConfigUpdate(result);
                }

                QuinoaNotification notification = settingsDownloadResponse.getNotification();
                TRACER.trace("Received notification: " + notification);
                // Invalid notifications are dropped
                if (notification != null && !new QuinoaNotificationValidator().isValid(notification)) {
                    notification = null;
                }

                // A ConfigDownloadException thrown by the conversion lands in the catch below, so
                // a malformed sensor config makes the whole download a failure.
                final SensorConfigSettings settings = convertToSensorConfigSettings(settingsDownloadResponse.getSensorConfigDownloadResponse());
                final ConfigSettingsStatusResult result = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_SUCCESS, settings, isSdkActive);
                return new ConfigUpdate(result, notification);
            } else {
                // A non-2xx reply falls through to the DOWNLOAD_FAILURE result after its body is
                // logged.
                TRACER.traceWarning("Received bad response with status code " + response.code() + ": " + body);
            }
        } catch (Exception ex) {
            TRACER.traceError(ex);
        }

        // All unsuccessful responses and exceptions
        return new ConfigUpdate(new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_FAILURE));
    }

    /**
     * Converts from a SensorConfigDownloadResponse to a SensorConfigSettings with component specific config settings.
     *
     * @param response The SensorConfigDownloadResponse containing the configuration settings.
     * @return A populated SensorConfigSettings, containing all parsed SensorSettings.
     */
    protected SensorConfigSettings convertToSensorConfigSettings(final SensorConfigDownloadResponse response) throws ConfigDownloadException {

        // First do a spot check that the download response is properly formatted
        if (response == null) {
            throw new ConfigDownloadException("Sensor config cannot be null.");
        }

        // The name becomes the config version and may be null; only the id is required.
        Integer configId = response.getId();
        String version = response.getName();

        if (configId == null) {
            throw new ConfigDownloadException("Missing config id");
        }

        // The settings map must hold "COMPONENTS", "GENERAL" and "DATA_COLLECTION", and a missing
        // one throws. The casts are unchecked, so a value that is not a map fails with
        // ClassCastException, which parseResponse also turns into a failure.
        Map<String, Object> components = (Map<String, Object>) response.getSettings().get("COMPONENTS");

        if (components == null) {
            throw new ConfigDownloadException("Missing component settings");
        }

        Map<String, Object> generalSettings = (Map<String, Object>) response.getSettings().get("GENERAL");

        if (generalSettings == null) {
            throw new ConfigDownloadException("Missing general settings");
        }

        Map<String, Object> dataCollectionSettings = (Map<String, Object>) response.getSettings().get("DATA_COLLECTION");

        if (dataCollectionSettings == null) {
            throw new ConfigDownloadException("Missing data collection settings");
        }

        // Sections are added only after all three checks pass, so a half-filled settings object is
        // never returned.
        final SensorConfigSettings configSettings = new SensorConfigSettings(configId, version);

        addComponents(configSettings, components);
        addGeneralConfigs(configSettings, generalSettings);
        addDataCollectionConfigs(configSettings, dataCollectionSettings);

        TRACER.trace("Converted response: " + configSettings);

        return configSettings;
    }

    private void addComponents(SensorConfigSettings configSettings, Map<String, Object> components) {
        // Unknown names do not stop the conversion. For example, a key with no matching
        // SensorComponentTypes is traced as an error and skipped, while the other components are
        // still added.
        for (String componentName : components.keySet()) {
            SensorComponentTypes type = SensorComponentTypes.getByName(componentName);
            if (type != null) {
                configSettings.addSensorSection(type, (Map<String, Object>) components.get(componentName));
            } else {
                TRACER.traceError(new ConfigDownloadException("Missing SensorComponentType for " + componentName));
            }
        }
    }

    private void addGeneralConfigs(SensorConfigSettings configSettings, Map<String, Object> generalSettings) {
        // Same rule as for components: an unknown general config name is logged and skipped.
        for (String configType : generalSettings.keySet()) {
            GeneralConfigType type = GeneralConfigType.getByName(configType);
            if (type != null) {
                configSettings.addGeneralSection(type, (Map<String, Object>) generalSettings.get(configType));
            } else {
                TRACER.traceError(new ConfigDownloadException("Missing GeneralConfigType for " + configType));
            }
        }
    }

    private void addDataCollectionConfigs(SensorConfigSettings configSettings, Map<String, Object> dataCollectionSettings) {
        // An unknown data-collection config name is logged and skipped the same way.
        for (String configType : dataCollectionSettings.keySet()) {
            DataCollectionConfigType type = DataCollectionConfigType.getByName(configType);
            if (type != null) {
                configSettings.addDataCollectionSection(type, (Map<String, Object>) dataCollectionSettings.get(configType));
            } else {
                TRACER.traceError(new ConfigDownloadException("Missing DataCollectionConfigType for " + configType));
            }
        }
    }

    @VisibleForTesting
    OkHttpClient getOkHttpClient(String userId) {
        // newBuilder derives a client that shares the singleton's connection pool and settings.
        // The two interceptors are added only to this derived client, not to the shared one.
        return OkHttpSingleton.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(new QueryParamsInterceptor(quinoaContext, userId))
                .addInterceptor(getDeviceInfoParamsInterceptor())
                .build();
    }

    @VisibleForTesting
    HttpExceptionHandler getHttpExceptionHandler() {
        return new HttpExceptionHandler();
    }

    @VisibleForTesting
    String getBaseUrl() {
        // Base URL without query parameters; buildUrl adds those.
        return QuinoaSettingsManager.getInstance().getConfigurationEndpoint();
    }
}
