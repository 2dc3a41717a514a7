/*
 * Starts the offerwall SDK in a fixed order. It stores the option user id and params, then
 * requests the config asynchronously and saves the user status and config flags from the answer.
 * Next, on the IO pool, it downloads the offerwall page if that flag is on, and only after that
 * marks the SDK initialised on the main executor and tells the listener. apiKey is shared with
 * Tracker, which puts it on every request, so it is set before the config request is built. This
 * class only ever sets initialized to true.
 */
package io.privonor.sdk;

import android.content.Context;

import io.privonor.core.net.Callback2;
import io.privonor.core.net.HttpClient;
import io.privonor.core.net.HttpResult;
import io.privonor.core.net.RequestParams;
import io.privonor.core.net.ThreadPools;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialisation of the offerwall SDK: asks the server for the app's configuration (its flags are
 * stored as "config_&lt;name&gt;", the user status as "m"), downloads the offerwall page when the
 * "Offerwall" flag is on, and then counts as initialised.
 */
public final class Sdk {
    static volatile boolean initialized;
    static volatile String apiKey;

    private Sdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String key, Privonor.Options options,
                                  PrivonorInitialisationListener listener) {
        final Context app = context.getApplicationContext();
        apiKey = key;
        // A null options object is replaced by defaults, so the calls below never see null.
        if (options == null) {
            options = new Privonor.Options();
        }
        if (options.getUserId() != null) {
            SharedPreferencesProvider.edit().put("g", options.getUserId()).save(app);
        }
        Utils.offerwall.storeParams(app, options.getParams());
        Tracker.getInstance(app).requestConfig(app, new Callback2() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    JSONObject answer = new JSONObject(result.body);
                    SharedPreferencesProvider.Editor editor =
                            SharedPreferencesProvider.edit().put("m", answer.optInt("UserStatus", 0));
                    JSONObject config = answer.optJSONObject("Config");
                    // A missing Config object leaves the iterator null, so only the user status is
                    // saved.
                    for (Iterator<String> names = config == null ? null : config.keys(); names != null && names.hasNext(); ) {
                        String name = names.next();
                        // getBoolean throws on a flag that is not a boolean, which skips the save
                        // below, so nothing from this answer is stored and the listener gets an
                        // error instead.
                        editor.put("config_" + name, config.getBoolean(name));
                    }
                    editor.save(app);
                } catch (JSONException e) {
                    onError(new PrivonorClientException("Invalid server response", e));
                    return;
                }
                ThreadPools.ioExecutor.execute(() -> {
                    try {
                        // apply has already updated the in-memory preferences, so this read sees
                        // the flag just saved.
                        if (SharedPreferencesProvider.get(app, "config_Offerwall", false)) {
                            HttpClient.download(new RequestParams("GET", Tracker.serverUrl + "offerwall/index.html", null, null),
                                    Utils.offerwall.getOfferwallDirectory(app), "index.html", null);
                        }
                    } catch (Exception e) {
                        // A failed download is only logged; initialisation still completes.
                        Logger.log("Could not download the offerwall: " + e);
                    }
                    ThreadPools.mainExecutor.execute(() -> {
                        initialized = true;
                        Logger.log("Initialized.");
                        if (listener != null) {
                            listener.onInitialisationSuccess();
                        }
                    });
                });
            }

            @Override
            public void onError(Exception e) {
                Logger.log("Could not initialize: " + e);
                if (listener != null) {
                    listener.onInitialisationError(e instanceof PrivonorException ? (PrivonorException) e
                            : new PrivonorException("Initialisation failed", e));
                }
            }
        });
    }
}
