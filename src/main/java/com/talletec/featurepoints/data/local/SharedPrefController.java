/*
 * Wraps the private preferences file "FPSharedPreferences" to read the stored API key, account id
 * and advertising id, and to write the advertising id together with its enabled flag. Each
 * constructor call reassigns the static mShared, so every instance and any direct user of mShared
 * share the same file. At least one instance must be built before mShared is touched.
 */
package com.talletec.featurepoints.data.local;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefController {
    public static SharedPreferences mShared;

    public final String PREF_KEY_ACCOUNT_ID = "PREF_KEY_ACCOUNT_ID";
    public final String PREF_KEY_API_KEY = "PREF_KEY_API_KEY";
    public final String PREF_KEY_ADVERTISING_ID = "PREF_KEY_ADVERTISING_ID";
    public final String PREF_KEY_ADVERTISING_IS_ENABLED = "PREF_KEY_ADVERTISING_IS_ENABLED";
    public final String PREF_KEY_FCM_TOKEN = "PREF_KEY_FCM_TOKEN";

    public SharedPrefController(Context context) {
        mShared = context.getSharedPreferences("FPSharedPreferences", Context.MODE_PRIVATE);
    }

    public String getApiKey() {
        // Returns null when no API key is stored; the messaging service then skips the token
        // upload.
        return mShared.getString(PREF_KEY_API_KEY, null);
    }

    public int getAccountId() {
        // Returns -1 when no account id has been stored.
        return mShared.getInt(PREF_KEY_ACCOUNT_ID, -1);
    }

    public String getAdvertisingId() {
        return mShared.getString(PREF_KEY_ADVERTISING_ID, null);
    }

    public void setAdvertising(String token, int isEnabled) {
        // Both values go through one editor, so they are committed together; apply() writes to
        // disk asynchronously.
        mShared.edit()
                .putString(PREF_KEY_ADVERTISING_ID, token)
                .putInt(PREF_KEY_ADVERTISING_IS_ENABLED, isEnabled)
                .apply();
    }
}
