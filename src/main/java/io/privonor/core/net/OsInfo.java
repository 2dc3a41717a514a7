/*
 * Gathers operating system facts at construction and writes them to JSON, skipping absent values.
 * These are the Android release, the kernel version from the os.version property, the build ID,
 * and a rooted flag from the SDK configuration.
 */
package io.privonor.core.net;

import android.os.Build;

import io.privonor.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OsInfo implements JsonObjectConvertible {
    public final String buildId;
    public final String kernelVersion;
    public final String release;
    public final Boolean rooted;

    /**
     * The context must be an SdkConfig, or the cast used for rooted throws ClassCastException.
     */
    public OsInfo(ClientContext clientContext) {
        this.release = Build.VERSION.RELEASE;
        String kernelVersion = null;
        try {
            kernelVersion = System.getProperty("os.version");
        } catch (Exception e) {
        }
        this.kernelVersion = kernelVersion;
        this.rooted = ((SdkConfig) clientContext).rooted;
        this.buildId = Build.ID;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject osObject = new JSONObject();
        if (!SentryReporter.isNullOrEmpty("Android")) {
            osObject.put("name", "Android");
        }
        if (!SentryReporter.isNullOrEmpty(this.release)) {
            osObject.put("version", this.release);
        }
        if (!SentryReporter.isNullOrEmpty(this.buildId)) {
            osObject.put("build", this.buildId);
        }
        if (!SentryReporter.isNullOrEmpty(this.kernelVersion)) {
            osObject.put("kernel_version", this.kernelVersion);
        }
        if (this.rooted != null) {
            osObject.put("rooted", this.rooted.booleanValue());
        }
        return osObject;
    }
}
