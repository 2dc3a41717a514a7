/*
 * Supplies the SDK host name, letting a debuggable app replace the default with a "host" entry
 * from the development.conf asset. The single INSTANCE loads that asset when the class
 * initializes, so AppState.Sdk.context must already be set; getHost checks the debuggable flag
 * again on every call.
 */
package TR.calnovan;

import TR.core.AppState;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class HostConfig {
    public static final HostConfig INSTANCE = new HostConfig();
    public Properties properties;

    public boolean isDebuggable() {
        Context context = AppState.Sdk.context;
        try {
            // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE. Any failure while looking up the package
            // counts as not debuggable.
            return (context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).flags & 2) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // debuggable builds may override the host through the bundled config asset
    public String getHost() {
        String property = (!isDebuggable() || this.properties == null) ? null : this.properties.getProperty("host");
        // A missing or empty host entry falls back to the default host.
        return TextUtils.isEmpty(property) ? "www.sdk-host.example" : property;
    }

    public HostConfig() {
        // If opening the asset fails, properties stays null. If load fails partway, properties is
        // non-null but may be only partly filled.
        try (InputStream open = AppState.Sdk.context.getAssets().open("development.conf")) {
            this.properties = new Properties();
            this.properties.load(open);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
