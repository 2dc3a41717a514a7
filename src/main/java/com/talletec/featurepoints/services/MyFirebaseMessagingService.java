/*
 * Receives Firebase Cloud Messaging callbacks. Incoming messages with a notification payload are
 * shown as a system notification that opens HomeActivity, with the message data as extras. Each
 * refreshed token is saved to preferences and, when an API key is stored, uploaded to the server
 * through the Retrofit instance on the App application object. Send errors and deleted-message
 * notices are received and ignored.
 */
package com.talletec.featurepoints.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talletec.featurepoints.R;
import com.talletec.featurepoints.data.local.SharedPrefController;
import com.talletec.featurepoints.data.network.api.AccountApi;
import com.talletec.featurepoints.data.network.responses.AuthResponse;
import com.talletec.featurepoints.ui.home.HomeActivity;
import com.talletec.featurepoints.utils.App;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map holds the message's string extras without the transport keys (google.*,
        // gcm.*, from, message_type, collapse_key), so only app data reaches the activity.
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part, so nothing is shown and their data is
        // dropped.
        if (notification != null) {
                String title = notification.getTitle();
                String message = notification.getBody();
                Intent it = new Intent(this, HomeActivity.class);
                Bundle bundle = new Bundle();
                for (String k : data.keySet()) {
                    bundle.putString(k, data.get(k));
                }

                it.putExtras(bundle);
                // CLEAR_TOP finishes any activities above an existing HomeActivity in the task
                // when the notification is tapped.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                int PENDING_INTENT_FLAG_IMMUTABLE = PendingIntent.FLAG_IMMUTABLE;
                int PENDING_INTENT_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
                // From Android 12 (S) a PendingIntent must declare its mutability or creation
                // throws IllegalArgumentException, so IMMUTABLE is added there. UPDATE_CURRENT
                // replaces the extras of a matching pending intent with this message's data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PENDING_INTENT_FLAG = PENDING_INTENT_FLAG_IMMUTABLE | PENDING_INTENT_FLAG;

                try {
                    // Request code 0 is the same for every message, so all notifications share one
                    // pending intent and tap through with the newest message's extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, it, PENDING_INTENT_FLAG);
                    androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id));
                    notificationBuilder.setSmallIcon(R.drawable.icon_notification);
                    notificationBuilder.setColor(getResources().getColor(R.color.featureBlue));
                    // Auto-cancel: tapping the notification dismisses it.
                    notificationBuilder.setAutoCancel(true);
                    // PRIORITY_MAX only affects devices before Android 8; from then on the
                    // channel's importance decides.
                    notificationBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX);
                    notificationBuilder.setContentIntent(pendingIntent);
                    if (title != null)
                        notificationBuilder.setContentTitle(title);
                    // An empty body is skipped just like a null one. The notify call below always
                    // uses id 0, so each new message replaces the notification already shown
                    // instead of adding another.
                    if (message != null && !message.isEmpty())
                        notificationBuilder.setContentText(message);
                    ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notificationBuilder.build());
                } catch (IllegalArgumentException e) {
                    // Only IllegalArgumentException is caught, such as a pending-intent flag
                    // error; the notification is then skipped and only the log entry remains.
                    Log.e("onActivityResult", "crash : " + e.getMessage());
                }
        }
    }

    @Override
    public void onNewToken(String token) {
        (new SharedPrefController(getApplicationContext())).mShared.edit()
                .putString("PREF_KEY_FCM_TOKEN", token).apply();

        String api_key = (new SharedPrefController(getApplicationContext())).getApiKey();
        // The upload needs a stored API key; with none, or with an empty token, the token is only
        // kept locally.
        if ((api_key != null) && !token.isEmpty())
            ((App)(getApplicationContext())).mRetrofit.create(AccountApi.class).firebaseSave(api_key, token, "MOBILE").enqueue(new Callback<AuthResponse>() {
                @Override
                public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) { }
                @Override
                public void onFailure(Call<AuthResponse> call, Throwable t) { }
            });
    }

    @Override
    public void onSendError(String msgId, Exception exception) { }

    /**
     * Server-deleted messages are ignored and change no state.
     */
    @Override
    public void onDeletedMessages() { }
}
