// Stand-in for Google Play services' AppSet (play-services-appset), which asks the Play services app; no
// machine here has it. It keeps one random app set id (scope: app) in the app's preferences.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class AppSet {
    public static AppSetIdClient getClient(Context context) {
        final Context app = context.getApplicationContext();
        return () -> {
            SharedPreferences prefs = app.getSharedPreferences("gms-appset", Context.MODE_PRIVATE);
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).apply();
            }
            return new Task<>(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP), null);
        };
    }
}
