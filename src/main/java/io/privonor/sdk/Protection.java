package io.privonor.sdk;

import android.content.Context;

import io.privonor.core.net.ExecutorType;
import io.privonor.core.net.HttpCallable;
import io.privonor.protection.CallbackHolder;
import io.privonor.protection.core.ExecutorProvider;
import io.privonor.protection.core.HttpRequest;

/**
 * Initialisation of the protection features, and their requests to the protection server, sent
 * through the protection HTTP layer.
 */
public final class Protection {
    /**
     * The protection server's base URL; a setting that a run points at its own server.
     */
    public static String serverUrl = "https://protection.privonor.example/v1/";

    static volatile boolean initialized;
    static volatile String apiKey;

    private Protection() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String key, Privonor.Options options, String network,
                                  String channel, PrivonorInitialisationListener listener) {
        apiKey = key;
        HttpRequest request = request(context, "POST", "init");
        if (network != null) request.params.put("ua_network", network);
        if (channel != null) request.params.put("ua_channel", channel);
        send(request, new CallbackHolder.Callback() {
            @Override
            public void onSuccess() {
                initialized = true;
                if (listener != null) listener.onInitialisationSuccess();
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) listener.onInitialisationError(new PrivonorException("Protection init failed", e));
            }
        });
    }

    public static HttpRequest request(Context context, String method, String path) {
        HttpRequest request = new HttpRequest(method, serverUrl + path, null);
        request.params.put("api_key", String.valueOf(apiKey));
        String userId = Privonor.getUserId(context);
        if (userId != null) request.params.put("user_id", userId);
        return request;
    }

    /**
     * Sends on the network thread; the callback hears on the main thread.
     */
    public static void send(HttpRequest request, CallbackHolder.Callback callback) {
        ExecutorProvider.getInstance().execute(new HttpCallable(request), ExecutorType.NETWORK, ExecutorType.MAIN,
                new CallbackHolder(callback));
    }
}
