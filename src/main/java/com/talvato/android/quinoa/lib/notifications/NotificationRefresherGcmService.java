/*
 * Runs the notification refresh as a GcmNetworkManager task. Each runTask builds a new
 * NotificationRefresherTask with all of its collaborators and runs it on the calling thread. It
 * reports success whether or not a notification was sent. The initialize and destroy hooks are
 * empty because nothing is kept between runs.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.NotificationManager;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

public class NotificationRefresherGcmService extends BaseGcmTaskService {

    public static final String TAG = NotificationRefresherGcmService.class.getSimpleName();

    @Override
    public int runTask(TaskParams params) {
        getNotificationRefresherTask().doJob();
        // doJob reports no outcome, so runs that were skipped or returned early also count as
        // success and are never retried.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @VisibleForTesting
    NotificationRefresherTask getNotificationRefresherTask() {
        QuinoaContext quinoaContext = getQuinoaContext();
        TimeHelper timeHelper = new TimeHelper();
        SdkManager sdkManager = new SdkManager(quinoaContext);
        QuinoaNotificationValidator notificationValidator = new QuinoaNotificationValidator();
        QuinoaNotificationManager notificationManager = new QuinoaNotificationManager(quinoaContext, notificationValidator);

        NotificationManager systemNotificationManager = quinoaContext.getNotificationManager();

        NotificationPrefsManager notificationPrefsManager = new NotificationPrefsManager(quinoaContext);
        NotificationChannelCreator notificationChannelCreator =
                new NotificationChannelCreator(systemNotificationManager);

        NotificationSender notificationSender = new NotificationSender(quinoaContext, ConfigProvider.INSTANCE, systemNotificationManager, notificationPrefsManager, notificationChannelCreator);

        NotificationRefresherController notificationRefresherController = new NotificationRefresherController(quinoaContext, ConfigProvider.INSTANCE);
        QuinoaNotificationEventsManager quinoaNotificationEventsManager = new QuinoaNotificationEventsManager(quinoaContext);

        return new NotificationRefresherTask(timeHelper, sdkManager, notificationManager, ConfigProvider.INSTANCE,
                notificationValidator, notificationSender, notificationRefresherController,
                quinoaNotificationEventsManager);
    }

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
    }

    @Override
    public void destroyTask() {
    }
}
