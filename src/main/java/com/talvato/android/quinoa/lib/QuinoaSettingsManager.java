package com.talvato.android.quinoa.lib;

/**
 * The addresses of the SDK's server. The server is a setting: a run points it at its own machine
 * with {@link #setServerUrl(String)}.
 */
public final class QuinoaSettingsManager {
    private static final QuinoaSettingsManager INSTANCE = new QuinoaSettingsManager();

    private volatile String serverUrl = "http://localhost:8080/";

    private QuinoaSettingsManager() {
    }

    public static QuinoaSettingsManager getInstance() {
        return INSTANCE;
    }

    /** @param serverUrl the server's base URL, ending with "/" */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getConfigurationEndpoint() {
        return serverUrl + "config";
    }

    public String getNotificationEventUploadEndpoint() {
        return serverUrl + "notification_event";
    }

    public String getEventUploadEndpoint() {
        return serverUrl + "events";
    }

    public String getErrorUploadEndpoint() {
        return serverUrl + "errors";
    }
}
