/*
 * Declares the three server calls for IP claims, event batches and log reports, each of which
 * settles its promise instead of returning a value; ApiClient implements them as POSTs.
 */
package io.belriza;

import android.content.Context;

import org.json.JSONObject;

/** The server calls that the SDK's background tasks make. */
public interface EventSender {
    void getSignedIpClaim(Context context, Logger logger, ClaimSource source, String advertiserId, Promise<JSONObject> promise);

    void sendUserEvents(Context context, Logger logger, PublishRequest request, String advertiserId, String userId, String installId,
                        Promise<JSONObject> promise);

    void sendLogs(Context context, ReportPayload report, String advertiserId, String userId, String installId, Promise<Void> promise);
}
