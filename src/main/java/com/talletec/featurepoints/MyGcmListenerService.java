package com.talletec.featurepoints;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.talletec.featurepoints.ui.home.HomeActivity;

/**
 * Turns received GCM messages into a notification that opens HomeActivity.
 */
public class MyGcmListenerService extends GcmListenerService {

    public static final String APPEND_DATA_KEY = "appendNotificationData";
    private static final String TAG = "MyGcmListenerService";
    /** Each notification's request code: one more than the last, from the clock on, so a restarted app reuses none. */
    private static int requestCode = (int) System.currentTimeMillis();

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The message may be null. It then becomes empty notification text.
        String message = data.getString("message");

        String appendData = "";

        // Topic messages never carry append data, and they do not change the value stored in
        // DataBox.
        if (!from.startsWith("/topics/")) {
            if (data.containsKey("appendData")) {
                appendData = data.getString("appendData");

                DataBox.getInstance().setNotificationAppend(appendData);
            }
        }

        // Send notification message
        sendNotification(message, appendData);


    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, String appendData) {
        // CLEAR_TOP brings an existing HomeActivity forward instead of stacking a new one. The
        // append data goes with it as an extra.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MyGcmListenerService.APPEND_DATA_KEY, appendData);
        // Each message gets its own request code, so its tap carries its own extras; ONE_SHOT lets
        // the intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode++ /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle("FeaturePoints")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 means each new message replaces the last notification instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
