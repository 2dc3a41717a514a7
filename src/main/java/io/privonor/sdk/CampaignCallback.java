package io.privonor.sdk;

import android.content.Context;

import com.androidnetworking.error.ANError;

import io.privonor.core.net.HttpStatusException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives a partner apps answer. onError throws an HttpStatusException when the server answered
 * with an HTTP status, and returns when there was no answer.
 */
public abstract class CampaignCallback {
    protected final Context context;

    public CampaignCallback(Context context) {
        this.context = context;
    }

    public void onError(ANError anError) throws HttpStatusException {
        if (anError.getErrorCode() > 0) {
            throw new HttpStatusException("Http Error", anError.getErrorBody(), anError.getErrorCode());
        }
    }

    public abstract void onResponse(JSONObject response);

    public abstract void onResponse(JSONArray response);

    public abstract void onResponse(String response);
}
