/*
 * Runs location and sensor collection as a foreground service, driven by the action of each start
 * intent. A depart intent saves the start time and logs the request extras, taking the run id from
 * them. It then puts the service in the foreground with a notification, logs the permission state
 * and starts periodic alarm-based location pulling. An arrival intent, on Android 8.0 (API 26) and
 * up, builds a sensor controller, chains finish callbacks from the job controller through the
 * sensor controller back to this service, and starts it on the visit carried by the intent. The
 * run id field and the sensor controller field are shared by the logging, the notification intents
 * and the cleanup in destroy.
 */
package com.talvato.android.quinoa.lib.visit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.talvato.android.quinoa.lib.BaseService;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.components.BuilderFactory;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.events.PostVisitRecorderBuilder;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.AlarmManagerCompat;
import com.talvato.android.quinoa.lib.permissions.PermissionChecker;
import com.talvato.android.quinoa.lib.permissions.PermissionUtils;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.LocationForPersonalizedPlaceChecker;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.foregroundservice.ForegroundServiceConfig;
import com.talvato.android.quinoa.lib.visit.sensorpulling.SensorPullingManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the finish callback target for the sensor controller: finish ends the service and
 * setSensorController stores the controller so destroy can stop it.
 */
public class TravelAndArrivalForegroundService extends BaseService implements IRequestVisitLocationsViaJobScheduler {
    /**
     * Extra key under which the more-info broadcast carries the full URL; it is set only when no
     * custom activity name is configured.
     */
    static final String URL_REGION = "url";
    /**
     * Extra key under which the more-info broadcast carries a custom activity name instead of a
     * URL.
     */
    static final String APP_ACTIVITY_NAME = "activity";

    /**
     * Action string that selects the departure branch of startCommand; any action other than this
     * or ARRIVAL_ACTION is logged as an error.
     */
    public static final String DEPART_ACTION = "depart";
    static final String ARRIVAL_ACTION = "arrival";

    /**
     * Used both as the start intent extra key for the run id and as the key for the run id in
     * every event detail map and notification intent.
     */
    static final String TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID = "run_id";

    /**
     * Visit correlation ids are only copied from an arrival intent into its log details, and only
     * when the extra is present.
     */
    static final String VISIT_CORRELATION_ID_KEY = "service_correlation_id";
    static final String VISIT_PARENT_CORRELATION_ID_KEY = "service_parent_correlation_id";
    static final String FOREGROUND_NOTIFICATIONS_CHANNEL_NAME = "Location Notifications";
    /**
     * The same channel id is used to create the channel, to tag each built notification and to
     * look up the channel importance for logging.
     */
    @VisibleForTesting
    static final String FOREGROUND_NOTIFICATIONS_CHANNEL_ID = "com.talvato.android.quinoa.data_collection_channel";
    /**
     * Default foreground notification id, used when the config names no id or the named
     * notification cannot be found; destroy cancels this id.
     */
    @VisibleForTesting
    static final int NOTIFICATION_ID = 201410141;
    /**
     * Event detail keys for the permission, error and channel-importance logs.
     */
    private static final String LOCATION_PERMISSION_STATUS = "location_permission_enabled";
    private static final String NOTIFICATIONS_ENABLED = "notifications_permission_enabled";
    private static final String START_COMMAND_ERROR_MESSAGE = "error_message";
    /**
     * Base of the more-info link; getMoreInfoUrl appends the app and user query parameters to it.
     */
    static final String MORE_INFO_URL = "https://privacy.optout-portal.example/data_optout";
    private static final String NOTIFICATION_CHANNEL_IMPORTANCE = "notifications_channel_importance";

    @VisibleForTesting
    PostVisitSensorsController postVisitSensorsController;

    /**
     * Assigned only in logDepartureActionFromIntent, so it is null until a depart intent carrying
     * the run id extra has been handled by this instance.
     */
    private String travelAndArrivalForegroundServiceRunId;

    @Override
    protected void create() {
    }

    @Override
    protected void startCommand(Intent intent, int flags, int startId) {
        // Dispatches on the intent action: depart starts foreground location pulling, arrival
        // starts sensors, anything else is logged as an error without starting work or stopping
        // the service.
        tracer.trace("on Start");
        if (DEPART_ACTION.equals(intent.getAction())) {
            tracer.trace("Departed");

            // The start time goes into shared preferences first and is removed again in destroy,
            // so the stored value marks an active run.
            saveServiceStartTime();

            // This must run before startTravellingLocationPulling, because it is where the run id
            // is read; the notification intents and permission logs built next depend on it.
            logDepartureActionFromIntent(intent,
                    EventTypes.VD_TRAVEL_FOREGROUND_NOTIFICATION_DEPART,
                    "startCommand");

            startTravellingLocationPulling(intent);
        } else if (ARRIVAL_ACTION.equals(intent.getAction())) {
            tracer.trace("Arrival. Start Sensors.");

            getGeneralEventLogger().logNoLoc(EventTypes.VD_TRAVEL_FOREGROUND_NOTIFICATION_ARRIVAL,
                    getClass(),
                    "startCommand",
                    arrivalLogDetailsFromIntent(intent));

            // The sensor path is annotated for API 26, so on older versions the arrival is only
            // logged as an error.
            if (shouldStartSensors()) {
                startSensors(intent);
            } else {
                String errorMessage = "Received start intent but running on < Android version 26";
                logStartCommandError(errorMessage);
                tracer.traceError(new RuntimeException(errorMessage));
            }
        } else {
            String errorMessage = "Unknown action: " + intent.getAction();
            logStartCommandError(errorMessage);
            tracer.traceError(new RuntimeException(errorMessage));
        }
    }

    @VisibleForTesting
    SensorConfigSettings getSensorConfigSettings() {
        return ConfigProvider.INSTANCE.getConfigSettingsStatusResult().getSensorConfigSettings();
    }

    @VisibleForTesting
    VisitLocationByAlarmPuller getVisitLocationByAlarmPuller() {
        final QuinoaContext quinoaContext = getQuinoaContext();
        final AlarmManagerCompat alarmManagerCompat = new AlarmManagerCompat(quinoaContext.getAlarmManager());
        return new VisitLocationByAlarmPuller(quinoaContext, alarmManagerCompat, new TimeHelper());
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @VisibleForTesting
    PostVisitSensorsController getPostVisitSensorsController(final
    JobSchedulerSensorPullingController jobSchedulerSensorPullingController) {
        return new PostVisitSensorsController(new SensorPullingManager(new BuilderFactory(),
                ConfigProvider.INSTANCE, jobSchedulerSensorPullingController),
                quinoaContext, new PostVisitRecorderBuilder(quinoaContext),
                new UserDataManager(quinoaContext),
                new DataCollectionManager(new PersonalizedPlacesManager(quinoaContext),
                        new LocationForPersonalizedPlaceChecker(), new Random()));
    }

    @VisibleForTesting
    JobSchedulerSensorPullingController getJobSchedulerSensorPullingController() {
        return new JobSchedulerSensorPullingController(quinoaContext.getAlarmManager(),
                getTimeHelper());
    }

    @Override
    public void destroy() {
        tracer.trace("destroy");

        getGeneralEventLogger().logNoLoc(EventTypes.VD_TRAVEL_FOREGROUND_NOTIFICATION_COMPLETE,
                getClass(), "destroy", destroyLogDetails());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (postVisitSensorsController != null) {
                postVisitSensorsController.stop();
            }

            getNotificationManager().cancel(NOTIFICATION_ID);

            getVisitLocationByAlarmPuller().cancelAllPendingUpdates();
        } else {
            tracer.traceError(new RuntimeException("Received onDestroy but running on < Android version 26"));
        }

        // Removing the start time unconditionally keeps the stored value from outliving the run,
        // whichever branch above ran.
        clearServiceStartTime();
    }

    @Override
    protected void trimMemory(final int level) {
    }

    @Override
    protected void lowMemory() {
    }

    @VisibleForTesting
    UserDataManager getUserDataManager() {
        return new UserDataManager(getQuinoaContext());
    }

    /**
     * Logs an error event under the startCommand method name, with the message as its only detail.
     */
    private void logStartCommandError(String errorMessage) {
        Map<String, String> debugDetails = new HashMap();
        debugDetails.put(START_COMMAND_ERROR_MESSAGE, errorMessage);
        getGeneralEventLogger().logNoLoc(EventTypes.VD_TRAVEL_FOREGROUND_NOTIFICATION_ERROR,
                getClass(), "startCommand", debugDetails);
    }

    /**
     * Collects only the ids that are present: for example, extras holding just
     * service_correlation_id, with the run id set, give a map of those two entries; with no extras
     * and no run id the map is empty.
     */
    private Map<String, String> arrivalLogDetailsFromIntent(final Intent intent) {
        Map<String, String> debugDetails = new HashMap();

        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey(TravelAndArrivalForegroundService.VISIT_CORRELATION_ID_KEY)) {
                debugDetails.put(TravelAndArrivalForegroundService.VISIT_CORRELATION_ID_KEY,
                        intent.getExtras().getString(TravelAndArrivalForegroundService.VISIT_CORRELATION_ID_KEY));
            }

            if (intent.getExtras().containsKey(TravelAndArrivalForegroundService.
                    VISIT_PARENT_CORRELATION_ID_KEY)) {
                debugDetails.put(TravelAndArrivalForegroundService.VISIT_PARENT_CORRELATION_ID_KEY,
                        intent.getExtras().getString(TravelAndArrivalForegroundService.
                                VISIT_PARENT_CORRELATION_ID_KEY));
            }
        }

        if (getTravelAndArrivalForegroundServiceRunId() != null) {
            debugDetails.put(TravelAndArrivalForegroundService.TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID,
                    getTravelAndArrivalForegroundServiceRunId());
        }

        return debugDetails;
    }

    // Logs the departure request parameters and picks up the run id from the start intent.
    private void logDepartureActionFromIntent(final Intent intent, final EventTypes eventType,
                                              final String methodName) {
        // If the intent has no extras, getExtras() returns null, and the containsKey call below
        // throws inside this try. The catch only writes to logcat, so neither the event nor the
        // run id is recorded for that start.
        try {
            Map<String, String> eventDetails = new HashMap<>();
            // Missing long extras are logged as "0"; missing string extras go in as null values,
            // which HashMap accepts.
            eventDetails.put("locRequestExpirationMs",
                    Long.toString(intent.getLongExtra("locRequestExpirationMs", 0)));
            eventDetails.put("locRequestIntervalMs",
                    Long.toString(intent.getLongExtra("locRequestIntervalMs", 0)));
            eventDetails.put("extra_detect_type", intent.getStringExtra("extra_detect_type"));
            eventDetails.put("extra_visit_type", intent.getStringExtra("extra_visit_type"));
            eventDetails.put("extra_alarm_interval",
                    Long.toString(intent.getLongExtra("extra_alarm_interval", 0)));

            // This is the only place the run id field is assigned, and it keeps its previous value
            // when the extra is absent.
            if (intent.getExtras().containsKey(TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID)) {
                travelAndArrivalForegroundServiceRunId =
                        intent.getExtras().getString(TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID);
                eventDetails.put(TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID,
                        getTravelAndArrivalForegroundServiceRunId());
            }

            getGeneralEventLogger().logNoLoc(eventType, getClass(), methodName, eventDetails);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "logRecordFailed: " + e.getMessage());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startSensors(final Intent startIntent) {
        // The finish callbacks form a chain: the job controller reports to the sensor controller,
        // which reports to this service, whose finish stops the service.
        JobSchedulerSensorPullingController jobSchedulerSensorPullingController =
                getJobSchedulerSensorPullingController();
        PostVisitSensorsController postVisitSensorsController =
                getPostVisitSensorsController(jobSchedulerSensorPullingController);

        jobSchedulerSensorPullingController.setFinishCallback(postVisitSensorsController);
        postVisitSensorsController.addFinishCallback(this);
        // The controller is stored before start so that destroy can stop it even if the service is
        // torn down mid-run.
        setSensorController(postVisitSensorsController);

        // The visit is decoded from the same arrival intent by a new VisitIntentMarshaller.
        Visit visit = getVisitIntentMarshaller().extract(startIntent);
        postVisitSensorsController.start(visit, getSensorConfigSettings());

        // Visits of type FAKE get a data collection verification added as a further finish
        // callback after the controller has started.
        if (visit.getVisitType() == VisitType.FAKE) {
            postVisitSensorsController.addFinishCallback(getDataCollectionVerification());
        }
    }

    /**
     * Completion details carry only the run id, and the map is empty when no run id was set.
     */
    private Map<String, String> destroyLogDetails() {
        Map<String, String> debugDetails = new HashMap<>();

        if (getTravelAndArrivalForegroundServiceRunId() != null) {
            debugDetails.put(TravelAndArrivalForegroundService.TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID,
                    getTravelAndArrivalForegroundServiceRunId());
        }

        return debugDetails;
    }

    private void clearServiceStartTime() {
        // Removes the same start_time key that saveServiceStartTime writes, from the same
        // preferences file.
        getSharedPreferences()
                .edit()
                .remove("start_time")
                .apply();
    }

    private void startTravellingLocationPulling(Intent startIntent) {
        // These extras are read with defaults: the two request values fall back to 0, and the
        // alarm interval falls back to DEFAULT_ALARM_INTERVAL_MS when absent.
        final long locRequestExpirationMs = startIntent.getLongExtra("locRequestExpirationMs", 0);
        final long locRequestIntervalMs = startIntent.getLongExtra("locRequestIntervalMs", 0);
        final String detectTypeString = startIntent.getStringExtra("extra_detect_type");
        final String visitTypeString = startIntent.getStringExtra("extra_visit_type");
        final long alarmIntervalMs = startIntent.getLongExtra("extra_alarm_interval",
                VisitLocationAlarmIntentService.DEFAULT_ALARM_INTERVAL_MS);

        // The service enters the foreground before permission logging and the location request;
        // both of those, like the notification intents, read the run id set while logging the
        // departure.
        showNotification();
        logLocationAndNotificationPermissionsStatus();
        requestLocationUpdates(alarmIntervalMs, locRequestExpirationMs, locRequestIntervalMs,
                DetectType.fromName(detectTypeString), VisitType.fromName(visitTypeString));
    }

    @Override
    public void stopLocationUpdates() {
    }

    private void requestLocationUpdates(final long alarmIntervalMs, final long expirationMs,
                                        final long intervalMs,
                                        final DetectType detectType,
                                        final VisitType visitType) {
        // Packs the start intent values into one request and hands it to a new alarm puller's
        // restartPeriodicUpdates.
        final VisitLocationRequest request = new VisitLocationRequest(alarmIntervalMs, expirationMs,
                intervalMs, detectType, visitType);

        getVisitLocationByAlarmPuller().restartPeriodicUpdates(request);
    }

    private void showNotification() {
        // Chooses which notification keeps the service in the foreground. With a configured id, it
        // reuses the notification already posted under that id. If that lookup returns null, it
        // builds the default notification and switches back to NOTIFICATION_ID: for example, a
        // configured id of 7 with nothing posted under it leads to startForeground with
        // NOTIFICATION_ID and an error event.
        tracer.trace("Show notification");
        ForegroundServiceConfig foregroundServiceConfig = getSdkManager().getForegroundServiceConfig();

        Notification notification;
        int notificationId;
        if (foregroundServiceConfig.isNotificationIdSpecified()) {
            notificationId = foregroundServiceConfig.getNotificationId();
            notification = getDeviceServices().getNotification(notificationId);
            if (notification == null) {
                notification = buildNotification(foregroundServiceConfig);
                //Restore default notification ID
                notificationId = NOTIFICATION_ID;
                this.getGeneralEventLogger().logNoLoc(EventTypes.VD_TRAVEL_FOREGROUND_NOTIFICATION_ERROR,
                        getClass(), "showNotification", "Could not load notification from status bar.");
            }
        } else {
            notificationId = NOTIFICATION_ID;
            notification = buildNotification(foregroundServiceConfig);
        }
        startForeground(notificationId, notification);
    }

    private Notification buildNotification(ForegroundServiceConfig foregroundServiceConfig) {
        // Builds the default silent notification from the foreground config, with the app's own
        // icon and the configured title and text.
        QuinoaContext quinoaContext = getQuinoaContext();
        final NotificationCompat.Builder builder = quinoaContext.createNotificationBuilder();

        // On API 26 and up the channel is created before the notification is tagged with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            quinoaContext.createNotificationChannel(FOREGROUND_NOTIFICATIONS_CHANNEL_ID, FOREGROUND_NOTIFICATIONS_CHANNEL_NAME);
        }

        // A tap opens the app only when the config asks for it; otherwise the notification has no
        // content intent.
        if (foregroundServiceConfig.openAppOnClick()) {
            builder.setContentIntent(notificationContentIntent(quinoaContext));
        }
        builder.setSmallIcon(quinoaContext.getApplicationInfo().icon);
        builder.setContentTitle(foregroundServiceConfig.getTitle());
        builder.setContentText(foregroundServiceConfig.getMessage());
        builder.addAction(notificationMoreInfoAction());
        builder.setDeleteIntent(notificationDeleteIntent());
        // Auto-cancel is off, so tapping does not remove the notification.
        builder.setAutoCancel(false);

        // Clearing the defaults turns off the default sound, vibration and lights, and the empty
        // pattern sets no vibration.
        builder.setDefaults(0);
        builder.setVibrate(new long[0]);

        builder.setChannelId(FOREGROUND_NOTIFICATIONS_CHANNEL_ID);

        return builder.build();
    }

    private NotificationCompat.Action notificationMoreInfoAction() {
        // The receiver gets either a custom activity name or the more-info URL, never both, plus
        // the run id when set.
        Intent moreInfoIntent = new Intent(this, ForegroundNotificationEventReceiver.class).
                setAction(ForegroundNotificationEventReceiver.ForegroundNotificationType.MORE_INFO.toString());

        final String activityName = getSdkManager().getForegroundServiceConfig().getCustomMoreInfoActivityName();
        if (activityName != null) {
            moreInfoIntent.putExtra(APP_ACTIVITY_NAME, activityName);
        } else {
            moreInfoIntent.putExtra(URL_REGION, getMoreInfoUrl());
        }
        addRunIdToForegroundNotificationIntent(moreInfoIntent);

        moreInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // All three notification broadcasts use request code 0 but different actions, so they stay
        // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes their extras and FLAG_ONE_SHOT
        // lets each fire once.
        PendingIntent moreInfoPendingIntent = PendingIntent.getBroadcast(this, 0,
                moreInfoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        return new NotificationCompat.Action.Builder(0, "More Info",
                moreInfoPendingIntent).build();
    }

    private PendingIntent notificationContentIntent(QuinoaContext quinoaContext) {
        // A tap goes first to the receiver as a CLICK broadcast, which carries the app launch
        // intent as an extra rather than starting the activity directly.
        Intent clickEventIntent = new Intent(this, ForegroundNotificationEventReceiver.class).
                setAction(ForegroundNotificationEventReceiver.ForegroundNotificationType.CLICK.toString());
        addRunIdToForegroundNotificationIntent(clickEventIntent);

        Intent launchIntent = quinoaContext.getLaunchIntentForApp();
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        clickEventIntent.putExtra("foreground_notification_click_intent_key", launchIntent);

        return PendingIntent.getBroadcast(this, 0,
                clickEventIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent notificationDeleteIntent() {
        // Fires a DELETE broadcast to the receiver when the user dismisses the notification.
        Intent deleteIntent = new Intent(this, ForegroundNotificationEventReceiver.class)
                .setAction(ForegroundNotificationEventReceiver.ForegroundNotificationType.DELETE.toString());
        addRunIdToForegroundNotificationIntent(deleteIntent);
        return PendingIntent.getBroadcast(this, 0,
                deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Adds the run id only when it is set and returns the same intent object, so calls can be
     * chained.
     */
    private Intent addRunIdToForegroundNotificationIntent(Intent intent) {
        if (getTravelAndArrivalForegroundServiceRunId() != null) {
            intent.putExtra(TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID, getTravelAndArrivalForegroundServiceRunId());
        }
        return intent;
    }

    private void logLocationAndNotificationPermissionsStatus() {
        // Permission states are logged only when a run id is known, so that each entry can be tied
        // to its run.
        if (getTravelAndArrivalForegroundServiceRunId() != null) {
            logLocationPermissionWithRunId(getTravelAndArrivalForegroundServiceRunId());
            logNotificationsPermissionWithRunId(getTravelAndArrivalForegroundServiceRunId());
        }
    }

    private void logLocationPermissionWithRunId(String runId) {
        Map<String, String> eventDetails = new HashMap();
        eventDetails.put(TravelAndArrivalForegroundService.TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID, runId);

        boolean locationPermission = permissionChecker().isLocationGranted(getQuinoaContext().getContext());
        eventDetails.put(LOCATION_PERMISSION_STATUS, Boolean.toString(locationPermission));

        this.getGeneralEventLogger().logNoLoc(EventTypes.VD_FOREGROUND_NOTIFICATION_LOC_PERMISSION,
                getClass(), "logLocationPermissionWithRunId", eventDetails);
    }

    private void logNotificationsPermissionWithRunId(String runId) {
        Map<String, String> eventDetails = new HashMap();
        eventDetails.put(TravelAndArrivalForegroundService.TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID, runId);

        boolean notificationsPermission = areNotificationsEnabled(getQuinoaContext().getContext());
        eventDetails.put(NOTIFICATIONS_ENABLED, Boolean.toString(notificationsPermission));

        // The importance is added only on API 26 and up when the channel exists; otherwise the key
        // is left out of the event.
        addNotificationChannelImportanceLevelToEventDetails(eventDetails, getQuinoaContext().getContext(), FOREGROUND_NOTIFICATIONS_CHANNEL_ID);

        this.getGeneralEventLogger().logNoLoc(EventTypes.VD_FOREGROUND_NOTIFICATION_NOTIFY_PERMISSION,
                getClass(), "logNotificationsPermissionWithRunId", eventDetails);
    }

    @VisibleForTesting
    boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private void addNotificationChannelImportanceLevelToEventDetails(Map<String, String> eventDetails, Context context, String channelId) {
        // An empty channel id or a missing NotificationManager also leaves the map unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(channelId)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                if (notificationManager.getNotificationChannel(channelId) != null) {
                    eventDetails.put(NOTIFICATION_CHANNEL_IMPORTANCE,
                            Integer.toString(notificationManager.getNotificationChannel(channelId).getImportance()));
                }
            }
        }
    }

    private PermissionChecker permissionChecker() {
        // A new checker is built on each call.
        return new PermissionChecker(new PermissionUtils(), false);
    }

    @VisibleForTesting
    String getTravelAndArrivalForegroundServiceRunId() {
        return travelAndArrivalForegroundServiceRunId;
    }

    @Override
    public void finish() {
        Map<String, String> finishEventDetails = new HashMap<>();
        if (travelAndArrivalForegroundServiceRunId != null) {
            finishEventDetails.put(TravelAndArrivalForegroundService.TRAVEL_AND_ARRIVAL_FOREGROUND_SERVICE_RUN_ID,
                    travelAndArrivalForegroundServiceRunId);
        }

        getGeneralEventLogger().logNoLoc(EventTypes.VD_TRAVEL_FOREGROUND_NOTIFICATION_FINISH,
                getClass(), "finish", finishEventDetails);
        this.stopSelf();
    }

    @Override
    public void setSensorController(PostVisitSensorsController postVisitSensorsController) {
        this.postVisitSensorsController = postVisitSensorsController;
    }

    private String getMoreInfoUrl() {
        // The query takes the app name, the user id from UserDataManager, a fixed p=2 and the app
        // id, read at the moment the notification is built.
        QuinoaContext quinoaContext = getQuinoaContext();
        return MORE_INFO_URL +
                "?appname=" + quinoaContext.getAppName() +
                "&user_id=" + getUserDataManager().getUserId() +
                "&p=2" +
                "&app_id=" + quinoaContext.getAppId();
    }

    private void saveServiceStartTime() {
        // Stores the current time in milliseconds under start_time; clearServiceStartTime removes
        // it in destroy.
        getSharedPreferences()
                .edit()
                .putLong("start_time", getTimeHelper().getCurrentTimeInMills())
                .apply();
    }

    @VisibleForTesting
    boolean shouldStartSensors() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @VisibleForTesting
    VisitIntentMarshaller getVisitIntentMarshaller() {
        return new VisitIntentMarshaller(quinoaContext);
    }

    @VisibleForTesting
    NotificationManager getNotificationManager() {
        return quinoaContext.getNotificationManager();
    }

    @VisibleForTesting
    SdkManager getSdkManager() {
        return new SdkManager(quinoaContext);
    }

    @VisibleForTesting
    DeviceServices getDeviceServices() {
        return new DeviceServices(quinoaContext);
    }

    @VisibleForTesting
    TimeHelper getTimeHelper() {
        return new TimeHelper();
    }

    @VisibleForTesting
    SharedPreferences getSharedPreferences() {
        // Both saving and clearing the start time go through this one named preferences file.
        return getQuinoaContext().getSharedPreferences("arrival_foreground_detector_file_store");
    }

    @VisibleForTesting
    DataCollectionVerification getDataCollectionVerification() {
        // Built fresh for each FAKE visit that reaches startSensors.
        return DataCollectionVerificationBuilder.build(getQuinoaContext());
    }
}
