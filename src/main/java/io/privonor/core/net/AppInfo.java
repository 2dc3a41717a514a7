/*
 * Reads the host app's package name, label, version name and long version code once, in the
 * constructor, and writes them as a JSON object with fixed keys. The version fields stay null when
 * the package lookup throws.
 */
package io.privonor.core.net;

import android.content.Context;
import android.content.pm.PackageInfo;

import io.privonor.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sentry app context: package, label and version of the host app.
 */
public class AppInfo implements JsonObjectConvertible {
    public final String identifier;
    public final String name;
    public String version;
    public String build;

    public AppInfo(ClientContext clientContext) {
        // The cast means the ClientContext passed in must be an SdkConfig, or a ClassCastException
        // is thrown.
        Context context = ((SdkConfig) clientContext).context;
        this.identifier = context.getPackageName();
        this.name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(identifier, 0);
            this.version = info.versionName;
            // The long version code is stored as its decimal string, for example 10203 becomes
            // "10203".
            this.build = String.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            // version and build stay null and are left out
        }
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // The identifier and name are always set by the constructor, so they use put, while the
        // two fields that may be null use putOpt.
        return new JSONObject().put("app_identifier", identifier).put("app_name", name)
                .putOpt("app_version", version).putOpt("app_build", build);
    }
}
