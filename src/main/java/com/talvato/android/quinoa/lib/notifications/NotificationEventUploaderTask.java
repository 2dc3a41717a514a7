/*
 * Sends each stored notification event to the configured upload endpoint as its own GET request,
 * and deletes the event only once the server accepts it. uploadNotificationEvents pulls every
 * event from QuinoaNotificationEventsManager, executeRequest performs the blocking call, and
 * buildUrl encodes the event's timestamp, action id and notification id as query parameters.
 * Events whose request fails stay stored, so a later run sends them again.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import java.util.Collection;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Handles flushing out any stored notification events.  These
 * events are sent to the server.
 *
 */
public class NotificationEventUploaderTask {
    private static final Tracer TRACER = new Tracer(NotificationEventUploaderTask.class.getSimpleName());

    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    public static final String EXTRA_EVENT_ACTION_ID = "extra_event_action_id";
    public static final String EXTRA_EVENT_TIMESTAMP = "extra_event_timestamp";

    private final QuinoaContext quinoaContext;
    private final UserDataManager userDataManager;
    private final QuinoaNotificationEventsManager notificationEventsManager;
    private final HttpExceptionHandler httpExceptionHandler;
    private final OkHttpClient okHttpClient;

    public NotificationEventUploaderTask(
            QuinoaContext quinoaContext,
            UserDataManager userDataManager,
            QuinoaNotificationEventsManager notificationEventsManager,
            HttpExceptionHandler httpExceptionHandler,
            OkHttpClient okHttpClient) {
        this.quinoaContext = quinoaContext;
        this.userDataManager = userDataManager;
        this.notificationEventsManager = notificationEventsManager;
        this.httpExceptionHandler = httpExceptionHandler;
        this.okHttpClient = okHttpClient;
    }

    /**
     * newBuilder reuses the shared singleton client's settings and connection pool and adds a
     * QueryParamsInterceptor for this context and user, so every request gets that interceptor
     * while the singleton itself stays unchanged.
     */
    static OkHttpClient getOkHttpClient(final QuinoaContext quinoaContext, String userId) {
        return OkHttpSingleton.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(new QueryParamsInterceptor(quinoaContext, userId))
                .build();
    }

    public void uploadNotificationEvents(boolean dataCollectionVerification) {
        Collection<QuinoaNotificationEvent> events = notificationEventsManager.getAllNotificationEvents();
        Response response;
        // Requests run one after another on the calling thread, so one slow response delays the
        // rest of the batch.
        for (QuinoaNotificationEvent event : events) {
            response = executeRequest(event);
            // isSuccessful means a 2xx code. A null response, which comes from an exception, or
            // any other code keeps the event, so it is sent again on the next run.
            if (response != null && response.isSuccessful()) {
                notificationEventsManager.removeNotificationEvent(event);
            }
        }
    }

    @VisibleForTesting
    Response executeRequest(QuinoaNotificationEvent notificationEvent) {
        HttpUrl url = buildUrl(notificationEvent);
        TRACER.trace("Uploading notification event to url " + url);
        ResponseBody body;
        int responseCode;
        String bodyString;
        try {

            final Request request = new Request.Builder().url(url).get().build();
            // execute blocks until the response arrives.
            final Response response = okHttpClient.newCall(request).execute();
            responseCode = response.code();
            TRACER.trace("HTTP Code is " + responseCode);
            body = response.body();
            // Reading the body as a string consumes it; here the text is used only for the trace
            // log.
            bodyString = body.string();
            TRACER.trace("Body " + bodyString);
            return response;

        } catch (Exception ex) {
            httpExceptionHandler.handle(TRACER, ex);
            return null;
        }
    }

    @VisibleForTesting
    HttpUrl buildUrl(QuinoaNotificationEvent notificationEvent) {
        // The base endpoint comes from QuinoaSettingsManager, and the parameters are appended
        // after any it already has. For ts 1500, act 3 and nid abc, the URL ends in
        // p=2&ts=1500&act=3&nid=abc, with each value URL-encoded.
        HttpUrl.Builder builder = HttpUrl.parse(getBaseUrl()).newBuilder();
        builder.addQueryParameter("p", "2");
        builder.addQueryParameter("ts", String.valueOf(notificationEvent.getEventTimestamp()));
        builder.addQueryParameter("act", String.valueOf(notificationEvent.getActionId()));
        builder.addQueryParameter("nid", notificationEvent.getNotificationId());
        return builder.build();
    }

    /**
     * Kept visible for tests; buildUrl itself adds neither the user id nor the app id.
     */
    @VisibleForTesting
    String getUserId() {
        return userDataManager.getUserId();
    }

    @VisibleForTesting
    String getAppId() {
        return quinoaContext.getAppId();
    }

    @VisibleForTesting
    String getBaseUrl() {
        return QuinoaSettingsManager.getInstance().getNotificationEventUploadEndpoint();
    }
}
