package io.belriza;

import android.content.Context;
import android.content.pm.PackageInfo;

/** The app's package and version, or null from {@link #from} when the package manager does not know the app. */
public class ContextInfo {
    public final String packageName;
    public final String versionName;
    public final long versionCode;

    public ContextInfo(String packageName, String versionName, long versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @SuppressWarnings("deprecation")
    public static ContextInfo from(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new ContextInfo(info.packageName, info.versionName, info.versionCode);
        } catch (Exception e) {
            return null;
        }
    }
}
