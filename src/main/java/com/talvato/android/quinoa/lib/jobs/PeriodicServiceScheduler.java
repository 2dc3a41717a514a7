/*
 * Schedules, triggers and cancels the library's background services. Each service can run either
 * through a JobScheduler job service or through a GcmTaskService, and the choice is made afresh on
 * every call by asking SenseJobScheduler whether any JobScheduler API should be used. Periodic
 * intervals come from the general config held by ConfigProvider, with constants in this class as
 * fallbacks, except for the two detectors, which always use fixed intervals. updateAlarm compares
 * the current config with incoming SensorConfigSettings and reschedules only the services whose
 * interval changed. cancelAll stops every service on both mechanisms and then clears the
 * ScheduledServiceManager records.
 */
package com.talvato.android.quinoa.lib.jobs;

import android.app.job.JobScheduler;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadGcmService;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadJobService;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.errors.upload.ErrorUploadingGcmService;
import com.talvato.android.quinoa.lib.errors.upload.ErrorUploadingJobService;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingGcmService;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingJobService;
import com.talvato.android.quinoa.lib.heartbeat.HeartbeatGcmService;
import com.talvato.android.quinoa.lib.heartbeat.HeartbeatJobService;
import com.talvato.android.quinoa.lib.notifications.NotificationAvailabilityCheckerGcmService;
import com.talvato.android.quinoa.lib.notifications.NotificationAvailabilityCheckerJobService;
import com.talvato.android.quinoa.lib.notifications.NotificationEventUploaderGcmService;
import com.talvato.android.quinoa.lib.notifications.NotificationEventUploaderJobService;
import com.talvato.android.quinoa.lib.notifications.NotificationRefresherGcmService;
import com.talvato.android.quinoa.lib.notifications.NotificationRefresherJobService;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesIdentifierGcmService;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesIdentifierJobService;
import com.talvato.android.quinoa.lib.testing.TestingFeatureType;
import com.talvato.android.quinoa.lib.visit.charging_detector.DeviceChargingDetectorGcmService;
import com.talvato.android.quinoa.lib.visit.charging_detector.DeviceChargingDetectorJobService;
import com.talvato.android.quinoa.lib.visit.foregroundservice.detector.ForegroundServiceDetectorGcmService;
import com.talvato.android.quinoa.lib.visit.foregroundservice.detector.ForegroundServiceDetectorJobService;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorGcmService;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorJobService;

/**
 * Holds no mutable state, so every method reads its intervals and the scheduler choice at call
 * time; all scheduling is delegated to SenseJobScheduler or to GcmNetworkManager and JobScheduler.
 */
public class PeriodicServiceScheduler {

    private static final Tracer TRACER = new Tracer(PeriodicServiceScheduler.class.getSimpleName());

    /**
     * Measured in hours, unlike the other defaults, which are in seconds;
     * scheduleNotificationRefresher converts it before scheduling.
     */
    public static final int DEFAULT_REFRESH_INTERVAL_HOURS = 48;

    /**
     * Interval defaults in seconds: 3600 is one hour, 28800 is eight hours, 43200 is twelve hours
     * and 86400 is one day.
     */
    static final long DEFAULT_HEARTBEAT_INTERVAL_SECS = 3600L;
    static final long DEFAULT_VISIT_ANNOTATION_INTERVAL_S = 28800L;
    static final long DEFAULT_EVENT_UPLOAD_INTERVAL_S = 28800L;
    static final long DEFAULT_CONFIG_UPDATE_INTERVAL_S = 43200L;
    static final long DEFAULT_PERSONALIZED_PLACES_IDENTIFY_INTERVAL_S = 86400L;
    static final long DEFAULT_ERROR_UPLOAD_INTERVAL_S = 86400L;
    /**
     * Sentinel returned by getDefaultInterval for types without a periodic service, and by
     * getNewInterval when the new settings carry no interval; updateAlarm skips a type when either
     * call returns it.
     */
    static final long UNAVAILABLE_INTERVAL = -1L;
    /**
     * 900 seconds, or fifteen minutes. It is passed to the notification manager as the fallback
     * rather than read from the general config.
     */
    static final long DEFAULT_NOTIFICATION_AVAILABILITY_INTERVAL_S = 900L;
    /**
     * 172800 seconds, which is 48 hours.
     */
    static final long DEFAULT_NOTIFICATION_EVENTS_UPLOAD_INTERVAL_S = 172800L;
    /**
     * Both detector intervals are fixed, one hour each, and no config value can override them, so
     * updateAlarm never reschedules these two.
     */
    static final long FOREGROUND_SERVICE_CHECKER_INTERVAL_SECS = 3600L;
    static final long DEVICE_CHARGING_CHECKER_INTERVAL_SECS = 3600L;

    /**
     * Used only to obtain the platform JobScheduler when cancelling job services.
     */
    private final QuinoaContext quinoaContext;
    private final GcmNetworkManager gcmNetworkManager;
    /**
     * Only cleared, by cancelAll, after every job has been cancelled.
     */
    private final ScheduledServiceManager scheduledServiceManager;
    private final QuinoaNotificationManager notificationManager;
    /**
     * Decides between JobScheduler and GCM for every call, and performs the actual scheduling and
     * instant triggering.
     */
    private final SenseJobScheduler senseJobScheduler;
    /**
     * Source of the current intervals, read under the "interval" key of each general config type,
     * and of the notification refresh hours.
     */
    private final ConfigProvider configProvider;


    /**
     * Stores the collaborators as given; nothing is scheduled until enableAll or one of the
     * schedule methods is called.
     */
    public PeriodicServiceScheduler(QuinoaContext context, GcmNetworkManager gcmNetworkManager,
                                    ScheduledServiceManager scheduledServiceManager,
                                    QuinoaNotificationManager notificationManager,
                                    SenseJobScheduler senseJobScheduler,
                                    ConfigProvider configProvider) {
        this.quinoaContext = context;
        this.gcmNetworkManager = gcmNetworkManager;
        this.scheduledServiceManager = scheduledServiceManager;
        this.notificationManager = notificationManager;
        this.senseJobScheduler = senseJobScheduler;
        this.configProvider = configProvider;
    }

    /**
     * Schedules all eleven periodic services with replaceCurrent set to false, unlike updateAlarm,
     * which passes true when an interval has changed. The order of the calls carries no
     * dependency, because each call builds its own request.
     */
    public void enableAll() {
        scheduleHeartbeat();
        scheduleVisitAnnotating();
        scheduleEventUploading();
        scheduleConfigDownloading();
        scheduleErrorUploading();
        schedulePersonalizedPlacesIdentification();
        scheduleNotificationAvailabilityChecker();
        scheduleNotificationRefresher();
        scheduleNotificationUploading();
        scheduleForegroundServiceDetector();
        scheduleChargingDetector();
    }

    /**
     * Reads the NOTIFICATION config's interval, which falls back to 172800 seconds. updateAlarm
     * also routes a NOTIFICATION interval change to this service, not to the refresher or the
     * availability checker.
     */
    public void scheduleNotificationUploading() {
        long currentInterval = getCurrentInterval(GeneralConfigType.NOTIFICATION,
                DEFAULT_NOTIFICATION_EVENTS_UPLOAD_INTERVAL_S);
        enableNotificationUploading(currentInterval, false);
    }

    public void scheduleErrorUploading() {
        long currentInterval = getCurrentInterval(GeneralConfigType.ERROR_UPLOADING,
                DEFAULT_ERROR_UPLOAD_INTERVAL_S);
        enableErrorUploading(currentInterval, false);
    }

    public void scheduleHeartbeat() {
        final long interval = getCurrentInterval(GeneralConfigType.HEARTBEAT,
                DEFAULT_HEARTBEAT_INTERVAL_SECS);
        enableHeartbeat(interval, false);
    }

    /**
     * Uses the fixed one-hour interval and ignores the config.
     */
    public void scheduleForegroundServiceDetector() {
        enableForegroundServiceDetector(FOREGROUND_SERVICE_CHECKER_INTERVAL_SECS, false);
    }

    public void scheduleChargingDetector() {
        enableDeviceChargingDetector(DEVICE_CHARGING_CHECKER_INTERVAL_SECS, false);
    }

    public void scheduleVisitAnnotating() {
        long currentInterval = getCurrentInterval(GeneralConfigType.VISIT_ANNOTATION,
                DEFAULT_VISIT_ANNOTATION_INTERVAL_S);
        enableVisitAnnotating(currentInterval, false);
    }

    public void scheduleEventUploading() {
        long currentInterval = getCurrentInterval(GeneralConfigType.EVENT_UPLOAD,
                DEFAULT_EVENT_UPLOAD_INTERVAL_S);
        enableEventUploading(currentInterval, false);
    }

    public void scheduleConfigDownloading() {
        long currentInterval = getCurrentInterval(GeneralConfigType.CONFIGURATION,
                DEFAULT_CONFIG_UPDATE_INTERVAL_S);
        enableConfigDownloading(currentInterval, false);
    }

    public void schedulePersonalizedPlacesIdentification() {
        long currentInterval = getCurrentInterval(GeneralConfigType.HOME_DETERMINATION,
                DEFAULT_PERSONALIZED_PLACES_IDENTIFY_INTERVAL_S);
        enablePersonalizedPlacesIdentifier(currentInterval, false);
    }

    /**
     * The interval comes from the notification manager, given 900 seconds as a fallback, rather
     * than from the "interval" key used by the other services.
     */
    public void scheduleNotificationAvailabilityChecker() {
        long interval = notificationManager.getInterval(DEFAULT_NOTIFICATION_AVAILABILITY_INTERVAL_S);
        enableNotificationAvailabilityChecker(interval, false);
    }

    /**
     * Reads "refreshIntervalHours" from the NOTIFICATION config, falling back to 48.
     */
    public void scheduleNotificationRefresher() {
        Integer intervalInHours = configProvider.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, "refreshIntervalHours", DEFAULT_REFRESH_INTERVAL_HOURS);
        // Converts the hour count to seconds, the unit taken by the other enable methods.
        enableNotificationRefresher(TimeConstants.HOUR.asSeconds(intervalInHours), false);
    }

    /**
     * GCM tasks are cancelled on every API level, while job services are cancelled only from API
     * 22 onward, the level that cancelAllJobServices requires. Scheduling records are cleared
     * last, after both kinds of cancellation.
     */
    public void cancelAll() {
        cancelAllGcmServices();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cancelAllJobServices();
        }
        scheduledServiceManager.clearAllInfo();
    }

    /**
     * Every enable method follows the same pattern. The job service class stays null unless the
     * scheduler reports that a JobScheduler API should be used, and the GCM class and tag are
     * always supplied, so SenseJobScheduler receives both choices and the null tells it which one
     * applies.
     */
    private void enableConfigDownloading(long interval, boolean replaceCurrent) {
        Class<ConfigDownloadJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableConfigDownloading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = ConfigDownloadJobService.class;
        }
        // Two flags follow the tag: true and false here, as for visit annotating, event, error and
        // notification uploading, and place identification. Heartbeat and the notification
        // checkers pass false and false, and only the charging detector passes false and true.
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                ConfigDownloadGcmService.class, ConfigDownloadGcmService.TAG,
                true, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    private void enableHeartbeat(long interval, boolean replaceCurrent) {
        Class<HeartbeatJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableHeartbeat shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = HeartbeatJobService.class;
        }
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                HeartbeatGcmService.class, HeartbeatGcmService.TAG,
                false, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    private void enableForegroundServiceDetector(long interval, boolean replaceCurrent) {
        Class<ForegroundServiceDetectorJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableForegroundServiceDetector shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = ForegroundServiceDetectorJobService.class;
        }
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                ForegroundServiceDetectorGcmService.class, ForegroundServiceDetectorGcmService.TAG,
                false, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    private void enableDeviceChargingDetector(long interval, boolean replaceCurrent) {
        Class<DeviceChargingDetectorJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableDeviceChargingDetector shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = DeviceChargingDetectorJobService.class;
        }
        // This is the only request whose last flag is true.
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                DeviceChargingDetectorGcmService.class, DeviceChargingDetectorGcmService.TAG,
                false, true, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    private void enableVisitAnnotating(long interval, boolean replaceCurrent) {
        Class<VisitAnnotatorJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableVisitAnnotating shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = VisitAnnotatorJobService.class;
        }
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                VisitAnnotatorGcmService.class, VisitAnnotatorGcmService.TAG,
                true, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    private void enableEventUploading(long interval, boolean replaceCurrent) {
        Class<EventUploadingJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableEventUploading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = EventUploadingJobService.class;
        }
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                EventUploadingGcmService.class, EventUploadingGcmService.TAG,
                true, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    /**
     * Public, so callers can reschedule the availability checker directly with their own interval
     * and replaceCurrent choice.
     */
    public void enableNotificationAvailabilityChecker(long interval, boolean replaceCurrent) {
        Class<NotificationAvailabilityCheckerJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableNotificationAvailabilityChecker shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = NotificationAvailabilityCheckerJobService.class;
        }

        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                NotificationAvailabilityCheckerGcmService.class, NotificationAvailabilityCheckerGcmService.TAG,
                false, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    /**
     * Public like the availability checker's method. The interval it takes is in seconds, so
     * scheduleNotificationRefresher converts from hours before calling it.
     */
    public void enableNotificationRefresher(long interval, boolean replaceCurrent) {
        Class<NotificationRefresherJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableNotificationRefresher shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = NotificationRefresherJobService.class;
        }
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                NotificationRefresherGcmService.class, NotificationRefresherGcmService.TAG,
                false, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    private void enablePersonalizedPlacesIdentifier(long interval, boolean replaceCurrent) {
        Class<PersonalizedPlacesIdentifierJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enablePersonalizedPlacesIdentifier shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = PersonalizedPlacesIdentifierJobService.class;
        }
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                PersonalizedPlacesIdentifierGcmService.class, PersonalizedPlacesIdentifierGcmService.TAG,
                true, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    private void enableNotificationUploading(long interval, boolean replaceCurrent) {
        Class<NotificationEventUploaderJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableNotificationUploading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = NotificationEventUploaderJobService.class;
        }
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                NotificationEventUploaderGcmService.class, NotificationEventUploaderGcmService.TAG,
                true, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    private void enableErrorUploading(long interval, boolean replaceCurrent) {
        Class<ErrorUploadingJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableErrorUploading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = ErrorUploadingJobService.class;
        }
        SenseJobRequest jobRequest = new SenseJobRequest(interval, replaceCurrent, jobServiceClass,
                ErrorUploadingGcmService.class, ErrorUploadingGcmService.TAG,
                true, false, new Bundle());
        senseJobScheduler.scheduleJob(jobRequest);
    }

    /**
     * Runs a heartbeat once, right away, with empty extras and both flags false. Any periodic
     * heartbeat schedule is left as it is.
     */
    public void triggerInstantHeartbeat() {
        Class<HeartbeatJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableErrorUploading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = HeartbeatJobService.class;
        }
        senseJobScheduler.triggerInstantly(jobServiceClass, HeartbeatGcmService.class,
                new Bundle(), false, false);
    }

    /**
     * When a testing feature is given, its id goes into the extras under "extra_testing_feature";
     * when it is null, the config download runs with an empty bundle.
     */
    public void triggerInstantConfigDownloading(TestingFeatureType testingFeatureType) {
        Bundle extras = new Bundle();
        if (testingFeatureType != null) {
            extras.putInt("extra_testing_feature", testingFeatureType.getId());
        }
        Class<ConfigDownloadJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableErrorUploading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = ConfigDownloadJobService.class;
        }

        senseJobScheduler.triggerInstantly(jobServiceClass, ConfigDownloadGcmService.class,
                extras, true, false);
    }

    /**
     * The verification flag is only ever put as true, so a false argument leaves the key absent
     * rather than storing false.
     */
    public void triggerInstantVisitAnnotating(boolean isDataVerification) {
        Bundle extra = new Bundle();
        if (isDataVerification) {
            extra.putBoolean("data_collection_verification_extra", true);
        }
        Class<VisitAnnotatorJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableErrorUploading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = VisitAnnotatorJobService.class;
        }
        senseJobScheduler.triggerInstantly(jobServiceClass, VisitAnnotatorGcmService.class,
                extra, true, false);
    }

    /**
     * Each of the two flags is added only when its argument is true, so every combination from an
     * empty bundle to both keys is possible, for example (true, false) yields only the
     * verification key.
     */
    public void triggerInstantEventUploading(boolean isDataVerification, boolean forceUpload) {
        Bundle extra = new Bundle();
        if (isDataVerification) {
            extra.putBoolean("data_collection_verification_extra", true);
        }
        if (forceUpload) {
            extra.putBoolean("data_collection_force_upload_extra", true);
        }
        Class<EventUploadingJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableErrorUploading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = EventUploadingJobService.class;
        }
        senseJobScheduler.triggerInstantly(jobServiceClass, EventUploadingGcmService.class,
                extra, true, false);
    }

    /**
     * The verification key is set if either forceFullReport or isDataVerification is true; the two
     * are not stored separately.
     */
    public void triggerInstantPersonalizedPlacesIdentification(boolean forceFullReport,
                                                               boolean isDataVerification,
                                                               double homeLatitude,
                                                               double homeLongitude,
                                                               double workLatitude,
                                                               double workLongitude) {
        Bundle extra = new Bundle();
        if (forceFullReport || isDataVerification) {
            extra.putBoolean("data_collection_verification_extra", true);
        }
        // All four coordinates are always put, including zero values, so the receiving service
        // cannot tell zero from an unset coordinate through these extras.
        extra.putDouble("extra_home_latitude", homeLatitude);
        extra.putDouble("extra_home_longitude", homeLongitude);
        extra.putDouble("extra_work_latitude", workLatitude);
        extra.putDouble("extra_work_longitude", workLongitude);
        Class<PersonalizedPlacesIdentifierJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableErrorUploading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = PersonalizedPlacesIdentifierJobService.class;
        }
        senseJobScheduler.triggerInstantly(jobServiceClass,
                PersonalizedPlacesIdentifierGcmService.class, extra, true, false);
    }

    /**
     * Unlike the other instant triggers that carry extras, this one passes true for the first flag
     * only through the scheduled path; here both flags are false, matching the periodic
     * availability checker request.
     */
    public void triggerInstantNotificationAvailabilityChecking(boolean forceFullReport) {
        Bundle extra = new Bundle();
        if (forceFullReport) {
            extra.putBoolean("data_collection_verification_extra", true);
        }
        Class<NotificationAvailabilityCheckerJobService> jobServiceClass = null;
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            TRACER.trace("enableErrorUploading shouldUseAnyJobSchedulerApi = true");
            jobServiceClass = NotificationAvailabilityCheckerJobService.class;
        }
        senseJobScheduler.triggerInstantly(jobServiceClass,
                NotificationAvailabilityCheckerGcmService.class, extra, false, false);
    }

    /**
     * Cancels every GCM task of each of the eleven GCM service classes, whether or not GCM was the
     * mechanism in use.
     */
    private void cancelAllGcmServices() {
        final Class<?>[] gcmServices = {
                NotificationAvailabilityCheckerGcmService.class,
                NotificationRefresherGcmService.class,
                NotificationEventUploaderGcmService.class,
                ErrorUploadingGcmService.class,
                PersonalizedPlacesIdentifierGcmService.class,
                EventUploadingGcmService.class,
                HeartbeatGcmService.class,
                VisitAnnotatorGcmService.class,
                ConfigDownloadGcmService.class,
                ForegroundServiceDetectorGcmService.class,
                DeviceChargingDetectorGcmService.class
        };

        for (Class<?> service : gcmServices) {
            // The unchecked cast holds because every class in the array is one of the GCM services
            // scheduled by this class.
            gcmNetworkManager.cancelAllTasks((Class<? extends GcmTaskService>) service);
        }
    }

    /**
     * The annotation matches the SDK check in cancelAll, which is the only caller.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private void cancelAllJobServices() {
        // When the scheduler reports that no JobScheduler API should be used, nothing is cancelled
        // here, even if jobs were registered under an earlier setting.
        if (senseJobScheduler.shouldUseAnyJobSchedulerApi()) {
            final Class<?>[] jobServices = {
                    EventUploadingJobService.class,
                    VisitAnnotatorJobService.class,
                    HeartbeatJobService.class,
                    ConfigDownloadJobService.class,
                    ErrorUploadingJobService.class,
                    NotificationEventUploaderJobService.class,
                    PersonalizedPlacesIdentifierJobService.class,
                    NotificationAvailabilityCheckerJobService.class,
                    NotificationRefresherJobService.class,
                    ForegroundServiceDetectorJobService.class,
                    DeviceChargingDetectorJobService.class
            };

            JobScheduler jobScheduler = quinoaContext.getJobScheduler();

            // For each job service class, both the one-shot id and the periodic id derived by
            // JobSchedulerTaskHelper are cancelled, so instant runs and periodic schedules for
            // that class are both stopped.
            for (Class service : jobServices) {
                TRACER.trace("Cancelling Jobs for " + service.getSimpleName());
                jobScheduler.cancel(JobSchedulerTaskHelper.getOneShotJobid(service));
                jobScheduler.cancel(JobSchedulerTaskHelper.getPeriodicJobid(service));
            }
        }
    }

    /**
     * Call this while the config provider still returns the old values. The old interval is read
     * from the current config, so if the new settings are already in place, old equals new and
     * nothing is rescheduled.
     */
    public void updateAlarm(@NonNull SensorConfigSettings newSettings, GeneralConfigType... configTypes) {
        for (GeneralConfigType configType : configTypes) {
            long defaultValue = getDefaultInterval(configType);
            // Types with no default, those outside the seven in getDefaultInterval, are skipped
            // before any config is read.
            if (defaultValue != UNAVAILABLE_INTERVAL) {
                // The old interval is the configured value, or the default if none is set. For
                // example, HEARTBEAT with no configured interval gives 3600.
                long oldInterval = getCurrentInterval(configType, defaultValue);
                // Defaults to UNAVAILABLE_INTERVAL, so new settings without an interval for this
                // type leave the current schedule as it is.
                long newInterval = getNewInterval(newSettings, configType);
                // Continuing the example, new settings with a HEARTBEAT interval of 7200 differ
                // from 3600, so the heartbeat is rescheduled at 7200 with replaceCurrent set to
                // true; a new value of 3600 would do nothing.
                if (newInterval != UNAVAILABLE_INTERVAL && newInterval != oldInterval) {
                    TRACER.trace("Updating " + configType + " interval from " + oldInterval + " to " + newInterval);
                    // Each case passes true for replaceCurrent so that the changed interval
                    // replaces the existing schedule. The default branch is reached only if a type
                    // has a default but no case here.
                    switch (configType) {
                        case CONFIGURATION:
                            enableConfigDownloading(newInterval, true);
                            break;
                        case EVENT_UPLOAD:
                            enableEventUploading(newInterval, true);
                            break;
                        case VISIT_ANNOTATION:
                            enableVisitAnnotating(newInterval, true);
                            break;
                        case HOME_DETERMINATION:
                            enablePersonalizedPlacesIdentifier(newInterval, true);
                            break;
                        case ERROR_UPLOADING:
                            enableErrorUploading(newInterval, true);
                            break;
                        case HEARTBEAT:
                            enableHeartbeat(newInterval, true);
                            break;
                        // A NOTIFICATION change reschedules only event uploading for
                        // notifications; the refresher and the availability checker read other
                        // values and are left as they are.
                        case NOTIFICATION:
                            enableNotificationUploading(newInterval, true);
                            break;
                        default:
                            TRACER.traceWarning("Undefined config type to update alarm for: " +
                                    configType);
                    }
                }
            }
        }
    }

    /**
     * The set of types handled here must match the cases in updateAlarm's switch. The NOTIFICATION
     * default, like the others, is in seconds.
     */
    private long getDefaultInterval(GeneralConfigType configType) {
        // Returning the default lets updateAlarm fall back to it as the old interval when the
        // current config has no value.
        switch (configType) {
            case ERROR_UPLOADING:
                return DEFAULT_ERROR_UPLOAD_INTERVAL_S;
            case CONFIGURATION:
                return DEFAULT_CONFIG_UPDATE_INTERVAL_S;
            case EVENT_UPLOAD:
                return DEFAULT_EVENT_UPLOAD_INTERVAL_S;
            case VISIT_ANNOTATION:
                return DEFAULT_VISIT_ANNOTATION_INTERVAL_S;
            case HEARTBEAT:
                return DEFAULT_HEARTBEAT_INTERVAL_SECS;
            case HOME_DETERMINATION:
                return DEFAULT_PERSONALIZED_PLACES_IDENTIFY_INTERVAL_S;
            case NOTIFICATION:
                return DEFAULT_NOTIFICATION_EVENTS_UPLOAD_INTERVAL_S;
            default:
                return UNAVAILABLE_INTERVAL;
        }
    }

    /**
     * Reads the "interval" key of the active general config for the type, returning the given
     * default when it is absent.
     */
    private long getCurrentInterval(GeneralConfigType configType, long defaultValue) {
        return configProvider.getGeneralConfigValue(configType, "interval", defaultValue);
    }

    /**
     * Reads the same key from the supplied settings instead of the active config, defaulting to
     * the sentinel so that updateAlarm can tell when the key is missing.
     */
    private long getNewInterval(@NonNull SensorConfigSettings newSettings, GeneralConfigType configType) {
        return configProvider.getGeneralConfigValue(newSettings, configType,
                "interval", UNAVAILABLE_INTERVAL);
    }
}
