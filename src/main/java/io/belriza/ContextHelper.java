package io.belriza;

import android.content.Context;

public class ContextHelper {
    public static final String CUSTOM_USER_ID_STORE = "belriza-attribution-custom-user-id-store";

    /** The custom user id that was set but not yet accepted by the server, if any. */
    public static String getPendingUserId(Context context) {
        return context.getSharedPreferences(CUSTOM_USER_ID_STORE, Context.MODE_PRIVATE).getString("pending_id", null);
    }
}
