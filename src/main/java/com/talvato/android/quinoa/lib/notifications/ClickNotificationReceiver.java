package com.talvato.android.quinoa.lib.notifications;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Receiver that handles when a user clicks the Sense360 notification. When this happens, the
 * survey is opened in a browser window unless another redirect handler is set, and an Intent is
 * broadcast to inform the SDK client that this event has occurred.
 *
 */
public class ClickNotificationReceiver extends BaseNotificationReceiver {

    private static final Tracer TRACER = new Tracer(ClickNotificationReceiver.class.getSimpleName());

    public ClickNotificationReceiver() {
        super(ClickNotificationReceiver.class.getSimpleName());
    }

    /**
     * HONEYCOMB is required because FLAG_ACTIVITY_CLEAR_TASK, used when opening the browser, was
     * added in API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void receiveAsync(Context context, @NonNull Intent intent) {
        TRACER.trace("Notification clicked");

        QuinoaContext quinoaContext = getQuinoaContext(context);

        String redirectHandler = intent.getStringExtra("extra_redirect_handler");

        final String deepLinkUrl = appendParamsToUrl(
                quinoaContext, intent.getStringExtra("extra_survey_url"));
        // A null result from appendParamsToUrl means encoding failed; nothing is opened, broadcast
        // or saved.
        if (TextUtils.isEmpty(deepLinkUrl)) {
            return;
        }

        // only open the url in a browser if redirect is empty or set to our Sense360 standard
        // processing
        if (redirectHandler == null || redirectHandler.equals("sense360")) {
            openSurveyUrlInBrowser(context, deepLinkUrl);
        }

        final Intent clickedBroadcastIntent = new Intent("com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_CLICKED");
        clickedBroadcastIntent.putExtra("survey_url", deepLinkUrl);
        notifyClients(context, clickedBroadcastIntent);
        saveEvent(quinoaContext,
                intent.getStringExtra("extra_notification_id"),
                QuinoaNotificationEventType.ACTION_CLICKED.getActionId());
    }

    /**
     * Open the notification survey in a browser
     */
    private void openSurveyUrlInBrowser(Context context, String deepLinkUrl) {
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
        // NEW_TASK is needed to start an activity from a receiver context; with CLEAR_TASK any
        // existing task for the target is cleared first.
        openUrlIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(openUrlIntent);
    }

    /**
     * Append useful information onto the base url, such as the current user & app ids.
     * @param quinoaContext quinoa context
     * @param baseUrl base url to work with
     */
    private String appendParamsToUrl(QuinoaContext quinoaContext, String baseUrl) {
        String userId = getUserDataManager(quinoaContext).getUserId();
        String appId = quinoaContext.getAppId();
        try {
            String encodedUserId = URLEncoder.encode(userId, "utf-8");
            String encodedAppId = URLEncoder.encode(appId, "utf-8");
            // For example, base S with user "u 1" and app "a" gives S?user_id=u+1&app_id=a&p=2,
            // which assumes S has no query of its own.
            return baseUrl + "?user_id=" + encodedUserId + "&app_id=" + encodedAppId + "&p=2";
        } catch (UnsupportedEncodingException uee ) {
            TRACER.traceError(uee);
            // Returning null makes receiveAsync stop without opening, broadcasting or saving.
            return null;
        }
    }

    @VisibleForTesting
    UserDataManager getUserDataManager(QuinoaContext quinoaContext) {
        return new UserDataManager(quinoaContext);
    }
}
