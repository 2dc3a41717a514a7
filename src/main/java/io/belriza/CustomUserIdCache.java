package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.Future;

/** The custom user id store (version 1: install_id, stored_id, pending_id). */
public class CustomUserIdCache {
    /**
     * Returns a Future when no request is needed: the id is already stored for this install, or the
     * same request is in flight. Returns null after marking the id pending and registering {@code pending}
     * as the in-flight request.
     */
    public static Future<?> lookup(UUID installId, String customUserId, Future<?> pending, SdkCore core) {
        SharedPreferences prefs = core.context.getSharedPreferences(ContextHelper.CUSTOM_USER_ID_STORE, Context.MODE_PRIVATE);
        if (prefs.getInt("version", -1) == 1 && customUserId.equals(prefs.getString("stored_id", null))
                && installId.toString().equals(prefs.getString("install_id", null))) {
            prefs.edit().remove("pending_id").apply();
            return new CompletedFuture<>(null);
        }
        prefs.edit().putInt("version", 1).putString("pending_id", customUserId).apply();
        return InFlightRequests.deduplicate(installId, customUserId, pending, core);
    }

    /** Stores the id that the server accepted for this install. */
    public static void store(Context context, UUID installId, String customUserId) {
        SharedPreferences prefs = context.getSharedPreferences(ContextHelper.CUSTOM_USER_ID_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putInt("version", 1)
                .putString("install_id", installId.toString()).putString("stored_id", customUserId);
        if (customUserId.equals(prefs.getString("pending_id", null))) {
            editor.remove("pending_id");
        }
        editor.apply();
    }
}
