/*
 * Caches the SDK wrapper name in a static AtomicReference, reloading it from
 * SharedPreferencesProvider under PRIVONOR_SDK_WRAPPER_NAME whenever the cached value is null or
 * empty.
 */
package io.privonor.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicReference;

public class SdkWrapperNameCache {
    public static final AtomicReference<String> wrapperName = new AtomicReference<>();

    public static String getWrapperName(Context context) {
        if (TextUtils.isEmpty(wrapperName.get())) {
            wrapperName.set(SharedPreferencesProvider.getString(context, "PRIVONOR_SDK_WRAPPER_NAME", null));
        }
        return wrapperName.get();
    }
}
