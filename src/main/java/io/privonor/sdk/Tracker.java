/*
 * Builds every request the same way through request, which adds the API key from Sdk, the stored
 * user id and any placement params as query values. It then sends the request through send, either
 * asynchronously via HttpClient or synchronously on the calling thread. Each public method wraps
 * the HTTP result for its own listener: JSON answers are parsed, and parse failures go through the
 * same onError as client errors. error maps transport or status failures to client or server
 * exceptions. Events and profile updates only log failures.
 */
package io.privonor.sdk;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;

import io.privonor.core.net.Callback2;
import io.privonor.core.net.HttpClient;
import io.privonor.core.net.HttpResult;
import io.privonor.core.net.HttpStatusException;
import io.privonor.core.net.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Talks to the Privonor server through the SDK's HTTP layer: events, config, rewards, payouts,
 * partner apps and the profile. Every request carries the API key and the stored user id.
 */
public class Tracker {
    /**
     * The server's base URL; a setting that a run points at its own server.
     */
    public static String serverUrl = "https://sdk.privonor.example/v1/";

    /**
     * One shared instance; getInstance ignores its context argument.
     */
    private static final Tracker instance = new Tracker();

    public static Tracker getInstance(Context context) {
        return instance;
    }

    private static RequestParams request(Context context, String method, String path, PrivonorParams params) {
        Map<String, String> query = new HashMap<>();
        // Sdk.initialize sets the key; before then String.valueOf sends the text null.
        query.put("api_key", String.valueOf(Sdk.apiKey));
        String userId = Privonor.getUserId(context);
        if (userId != null) {
            query.put("user_id", userId);
        }
        // Only the non-null PrivonorParams fields become query values; null params adds none.
        if (params != null) {
            if (params.uaNetwork != null) query.put("ua_network", params.uaNetwork);
            if (params.uaChannel != null) query.put("ua_channel", params.uaChannel);
            if (params.placement != null) query.put("placement", params.placement);
        }
        RequestParams request = new RequestParams(method, serverUrl + path, null, query);
        request.headers.put("Content-Type", "application/json");
        return request;
    }

    /**
     * In synchronous mode the callback runs on the calling thread before send returns; an
     * exception from execute2 and a result that is not a success both end in onError.
     */
    private static void send(RequestParams request, boolean async, Callback2 callback) {
        if (async) {
            HttpClient.executeAsync(request, callback);
            return;
        }
        HttpResult result;
        try {
            result = HttpClient.execute2(request);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        if (result.isSuccess()) {
            callback.onSuccess(result);
        } else {
            callback.onError(result.error);
        }
    }

    private static JSONObject json(HttpResult result) throws JSONException {
        return new JSONObject(result.body);
    }

    public void trackEvent(Context context, String name, String category, JSONObject data, String label,
                           PrivonorParams params, boolean async) {
        RequestParams request = request(context, "POST", "events", params);
        try {
            // putOpt leaves data and label out of the body when they are null.
            request.body = new JSONObject().put("name", name).put("category", category)
                    .putOpt("data", data).putOpt("label", label).toString();
        } catch (JSONException e) {
            Logger.log("Could not track \"" + name + "\": " + e);
            return;
        }
        // Tracking gives no result to the caller; a failed send is only logged.
        send(request, async, new Callback2() {
            @Override
            public void onSuccess(HttpResult result) {
            }

            @Override
            public void onError(Exception e) {
                Logger.log("Could not track \"" + name + "\": " + e);
            }
        });
    }

    /**
     * Always asynchronous; Sdk.initialize hands its own callback here.
     */
    void requestConfig(Context context, Callback2 callback) {
        send(request(context, "GET", "config", null), true, callback);
    }

    public void sendRequest(Context context, boolean async, PrivonorRewardListener listener) {
        send(request(context, "GET", "rewards", null), async, new Callback2() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    // A body that is not a JSON object raises JSONException, which is routed to
                    // the same onError and arrives wrapped as a PrivonorClientException.
                    listener.onUserReceivesReward(json(result));
                } catch (JSONException e) {
                    onError(new PrivonorClientException("Invalid server response", e));
                }
            }

            @Override
            public void onError(Exception e) {
                // error maps the failure, e.g. HTTP 503 becomes a PrivonorServerException.
                listener.onUserReceivesRewardError(new PrivonorRewardResponseError(error(e)));
            }
        });
    }

    public void sendRequest(Context context, boolean async, PrivonorPayoutListener listener) {
        send(request(context, "POST", "payout", null), async, new Callback2() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    // A null listener is allowed; the request is still sent and its answer
                    // dropped.
                    if (listener != null) listener.onPayout(json(result));
                } catch (JSONException e) {
                    onError(new PrivonorClientException("Invalid server response", e));
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) listener.onPayoutError(new PrivonorPayoutError(error(e)));
            }
        });
    }

    /**
     * The installed partner apps come as the same campaigns answer as the partner apps.
     */
    public void sendRequest(Context context, boolean async, PrivonorCampaignListener listener) {
        send(request(context, "GET", "installed_partner_apps", null), async, new Callback2() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    // A missing Campaigns array, or a campaign without AppID or Title, fails the
                    // whole answer through onError rather than skipping that entry.
                    JSONArray campaigns = json(result).getJSONArray("Campaigns");
                    List<PrivonorPartnerApp> apps = new ArrayList<>();
                    for (int i = 0; i < campaigns.length(); i++) {
                        JSONObject campaign = campaigns.getJSONObject(i);
                        // Only these answer fields are read; optional ones are null when absent,
                        // and the rest take fixed defaults.
                        apps.add(new PrivonorPartnerApp(campaign.getString("AppID"), campaign.getString("Title"),
                                campaign.optString("Description", null), campaign.optString("IconImageURL", null),
                                campaign.optString("LandscapeImageURL", null), null, null, new ArrayList<>(), false,
                                campaign.optString("ClickURL", null), null, false, null, 1.0, null, null, null));
                    }
                    listener.onCampaignsReceived(new PrivonorCampaignResponse(apps, 0.0, 0, null));
                } catch (JSONException e) {
                    onError(new PrivonorClientException("Invalid server response", e));
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(error(e)));
            }
        });
    }

    /**
     * Hands the answer to the callback as a JSON object, a JSON array or text, or an ANError.
     */
    public void sendRequest(Context context, PrivonorParams params, boolean post, boolean async,
                            CampaignCallback callback) {
        send(request(context, post ? "POST" : "GET", "partner_apps", params), async, new Callback2() {
            @Override
            public void onSuccess(HttpResult result) {
                Object value;
                try {
                    // nextValue reads only the first JSON value; text it cannot parse falls back
                    // to the raw body.
                    value = new JSONTokener(result.body).nextValue();
                } catch (JSONException e) {
                    value = result.body;
                }
                // Objects and arrays go to their own overloads; anything else, such as a body of
                // 42 that parses to a number, reaches the callback as the body text 42.
                if (value instanceof JSONObject) {
                    callback.onResponse((JSONObject) value);
                } else if (value instanceof JSONArray) {
                    callback.onResponse((JSONArray) value);
                } else {
                    callback.onResponse(result.body);
                }
            }

            @Override
            public void onError(Exception e) {
                try {
                    // A status error with a positive code becomes an ANError carrying its error
                    // body and code; anything else, status code 0 included, is wrapped whole.
                    callback.onError(e instanceof HttpStatusException && ((HttpStatusException) e).statusCode > 0
                            ? new ANError(((HttpStatusException) e).errorBody, ((HttpStatusException) e).statusCode)
                            : new ANError(e));
                } catch (HttpStatusException unhandled) {
                    // An HttpStatusException thrown out of this block is logged instead of
                    // reaching the caller.
                    Logger.log("Unhandled partner apps error: " + unhandled);
                }
            }
        });
    }

    public void updateProfile(Context context, String userId, PrivonorUserProfile profile, boolean async)
            throws JSONException {
        // A given user id is stored under "g" before the request is built, the same key
        // Sdk.initialize writes its option user id to.
        if (userId != null) {
            SharedPreferencesProvider.edit().put("g", userId).save(context);
        }
        RequestParams request = request(context, "POST", "profile", null);
        JSONObject body = new JSONObject();
        if (profile != null) {
            // Gender is sent as the enum constant's name in lower case; putOpt leaves it out when
            // null.
            body.putOpt("gender", profile.gender == null ? null : profile.gender.name().toLowerCase(Locale.ROOT));
            if (profile.birthday != null) {
                // The birthday is formatted in the device's default time zone, as year, month and
                // day only.
                body.put("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(profile.birthday));
            }
        }
        // A null profile sends an empty JSON object.
        request.body = body.toString();
        send(request, async, new Callback2() {
            @Override
            public void onSuccess(HttpResult result) {
            }

            @Override
            public void onError(Exception e) {
                Logger.log("Could not update the profile: " + e);
            }
        });
    }

    /**
     * Shows the stored partner apps (the last campaigns answer) in the container, one title a line.
     */
    public void attachPartnerApps(Context context, FrameLayout container, boolean clear) throws JSONException {
        // With clear false, the new list is added after the container's existing views.
        if (clear) {
            container.removeAllViews();
        }
        // The stored campaigns text is read as a JSON array; with no stored value the list added
        // below is empty, and text that is not an array throws JSONException to the caller.
        JSONArray campaigns = new JSONArray(SharedPreferencesProvider.getString(context, "campaigns", "[]"));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < campaigns.length(); i++) {
            TextView title = new TextView(context);
            title.setText(campaigns.getJSONObject(i).optString("Title"));
            list.addView(title);
        }
        container.addView(list);
    }

    /**
     * Maps any failure to a PrivonorException. Privonor exceptions pass through unchanged, and an
     * HTTP status error with a positive code such as 404 becomes a server exception reading "A
     * server error occurred (HTTP 404)". Everything else, status code 0 included, becomes a client
     * exception.
     */
    private static PrivonorException error(Exception e) {
        if (e instanceof PrivonorException) {
            return (PrivonorException) e;
        }
        if (e instanceof HttpStatusException && ((HttpStatusException) e).statusCode > 0) {
            return new PrivonorServerException("A server error occurred (HTTP "
                    + ((HttpStatusException) e).statusCode + ')', e);
        }
        return new PrivonorClientException("Request failed", e);
    }
}
