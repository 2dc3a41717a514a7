/*
 * Applies a downloaded configuration to the device and tells ConfigProvider where the
 * configuration file lives. download registers this object as a callback on the ConfigDownloader,
 * runs the download on the calling thread and passes the result to onPostExecute. statusChanged
 * accepts an update only when it succeeded, carries sensor settings and is not marked inactive. An
 * accepted update clears a notification that is no longer valid, sets the shutoff days,
 * reschedules periodic jobs, writes the notification and the config file, and then triggers the
 * SDK start job. getConfigFilePath can instead write a bundled fast config from assets when the
 * app's meta-data enables mock-location testing.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.R;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.SdkStartGcmService;
import com.talvato.android.quinoa.lib.SdkStartJobService;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.helpers.gson.GlobalGson;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.SenseJobScheduler;
import com.talvato.android.quinoa.lib.notifications.NotificationSender;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotification;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationEvent;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationEventType;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationEventsManager;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class ConfigSettingsLoader implements ConfigUpdateCallback {

    /**
     * Name of the normal configuration file inside the files directory.
     */
    static final String SETTINGS_FILE_NAME = "sense-config.json";

    /**
     * Used both as the asset name and as the output file name, so the asset and its written copy
     * share one name.
     */
    static final String FAST_CONFIG_PATH = "sense-fast-config.json";

    /**
     * General section key whose presence decides whether the shutoff days are set.
     */
    static final String VISIT_NA_CHECK = "VISIT_NA_CHECK";

    private final ConfigFileWriter configFileWriter;

    private final File directory;

    private final String filename;

    private final PeriodicServiceScheduler periodicServiceScheduler;

    private final QuinoaNotificationManager notificationManager;

    private final SenseJobScheduler senseJobScheduler;

    private final ConfigProvider configProvider;

    private final QuinoaNotificationEventsManager quinoaNotificationEventsManager;

    private final QuinoaNotificationValidator quinoaNotificationValidator;

    private final NotificationSender notificationSender;

    private final QuinoaContext quinoaContext;

    private final TimeHelper timeHelper;

    private final SdkManager sdkManager;

    ConfigSettingsLoader(ConfigFileWriter configFileWriter, PeriodicServiceScheduler periodicServiceScheduler,
                         QuinoaNotificationManager notificationManager, File directory, String filename,
                         SenseJobScheduler senseJobScheduler, ConfigProvider configProvider, QuinoaNotificationValidator quinoaNotificationValidator,
                         NotificationSender notificationSender, QuinoaContext quinoaContext, QuinoaNotificationEventsManager quinoaNotificationEventsManager, TimeHelper timeHelper, SdkManager sdkManager) {

        this.configFileWriter = configFileWriter;
        this.filename = filename;
        this.directory = directory;
        this.periodicServiceScheduler = periodicServiceScheduler;
        this.notificationManager = notificationManager;
        this.senseJobScheduler = senseJobScheduler;
        this.configProvider = configProvider;
        this.quinoaNotificationValidator = quinoaNotificationValidator;
        this.notificationSender = notificationSender;
        this.quinoaContext = quinoaContext;
        this.quinoaNotificationEventsManager = quinoaNotificationEventsManager;
        this.timeHelper = timeHelper;
        this.sdkManager = sdkManager;
    }

    /**
     * ConfigProvider calls this on every load, so in mock mode the fast config file is rewritten
     * each time before its path is returned.
     */
    public static File getConfigFilePath(QuinoaContext quinoaContext) {
        if (isMockLocationTestingEnabled(quinoaContext)) {
            return writeFastVdConfigFile(quinoaContext);
        }

        return new File(quinoaContext.getFilesDirectoryPath(), SETTINGS_FILE_NAME);
    }

    private static File writeFastVdConfigFile(QuinoaContext quinoaContext) {
        File filesDir = new File(quinoaContext.getFilesDirectoryPath());
        File configFile = new File(quinoaContext.getFilesDirectoryPath(), FAST_CONFIG_PATH);
        AssetManager assetManager = quinoaContext.getContext().getAssets();

        try {
            filesDir.mkdirs(); // if the directory doesn't exist, create it

            // The asset is read fully into memory in 4096-byte chunks before it is parsed.
            InputStream inputStream = assetManager.open(FAST_CONFIG_PATH);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();

            String json = new String(outputStream.toByteArray());
            ConfigDownloadResponse configDownloadResponse = GlobalGson.INSTANCE.fromJson(json, ConfigDownloadResponse.class);

            // A throwaway downloader with no callbacks is used only to convert the download
            // response into SensorConfigSettings.
            ConfigDownloader configDownloader = new ConfigDownloader(new ArrayList<ConfigUpdateCallback>(), quinoaContext, null, null, true);
            SensorConfigSettings sensorConfigSettings = configDownloader.convertToSensorConfigSettings(configDownloadResponse.getSensorConfigDownloadResponse());
            // Marked as a successful download with the SDK active, so the written file has the
            // same shape as a normal accepted config.
            ConfigSettingsStatusResult configSettingsStatusResult = new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_SUCCESS, sensorConfigSettings, true);

            ConfigFileWriter configFileWriter = new ConfigFileWriter();
            configFileWriter.write(configFile, configSettingsStatusResult);
        } catch (Exception e) {
        }
        // Any failure while copying, parsing or writing is ignored and the path is returned
        // anyway, so the reader then finds whatever file is at that path, if any.
        return configFile;
    }

    /**
     * True only when the app's manifest meta-data holds, under the key given by the
     * mocking_location_flag resource, exactly the text of the mocking_location_enable resource. A
     * failed package lookup or absent meta-data gives false.
     */
    private static boolean isMockLocationTestingEnabled(QuinoaContext quinoaContext) {
        String mockLocationFlag = quinoaContext.getContext().getString(R.string.mocking_location_flag);
        String mockLocationEnabled = quinoaContext.getContext().getString(R.string.mocking_location_enable);

        Bundle bundle = null;
        try {
            ApplicationInfo ai = quinoaContext.getContext().getPackageManager().getPackageInfo(quinoaContext.getContext().getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            bundle = ai.metaData;
        } catch (Exception e) {}

        return (bundle != null) && mockLocationEnabled.equals(bundle.getString(mockLocationFlag));
    }

    /**
     * Order matters here. The old notification is judged and cleared before the new one is saved,
     * and the SDK start job is triggered last, after the notification and the config file have
     * been written. An update that fails updateIsValid changes nothing.
     */
    @Override
    public void statusChanged(ConfigUpdate update) {
        if (updateIsValid(update)) {
            removeOldNotificationIfNeeded(update.getNotification());
            setShutOffInternationalDays(update);
            updateAlarms(update);
            save(update);
            updateSdkWithNewConfig();
        }
    }

    /**
     * Adds this loader to the downloader's callbacks before the call. The return value says only
     * whether the download status was DOWNLOAD_SUCCESS, not whether statusChanged accepted the
     * update.
     */
    public boolean download(String url, int configId, ConfigDownloader configDownloader) {
        configDownloader.addCallback(this);
        return makeCall(url, configId, configDownloader);
    }

    //to facilitate testing, make another call for the actual download
    @VisibleForTesting
    boolean makeCall(String url, int configId, ConfigDownloader configDownloader) {
        // The download runs on the calling thread, so this method blocks until it returns.
        ConfigUpdate configUpdate =
                configDownloader.download(new ConfigDownloadRequest(url, configId));
        configDownloader.onPostExecute(configUpdate);
        return configUpdate.getStatus() == ConfigSettingsStatus.DOWNLOAD_SUCCESS;
    }

    //to facilitate testing, move the check to a separate function
    @VisibleForTesting
    boolean updateIsValid(ConfigUpdate configUpdate) {
        // All three conditions must hold. For example, a successful update with settings but
        // isSdkActive false is rejected, while one with no isSdkActive value at all is accepted.
        return (configUpdate.getStatus().equals(ConfigSettingsStatus.DOWNLOAD_SUCCESS)
                &&
                (!configUpdate.loggingDeviceInfoOnly())
                &&
                (!configUpdate.hasSdkActiveValue() || configUpdate.isSdkActive()));
    }

    @VisibleForTesting
    GeneralEventLogger getGeneralEventLogger() {
        return GeneralEventLogger.INSTANCE;
    }

    private void updateAlarms(ConfigUpdate configUpdate) {
        //enable any services that have a time defined in the config file
        this.periodicServiceScheduler.updateAlarm(configUpdate.getSensorConfigSettings(),
                GeneralConfigType.CONFIGURATION, GeneralConfigType.EVENT_UPLOAD,
                GeneralConfigType.HOME_DETERMINATION, GeneralConfigType.ERROR_UPLOADING, GeneralConfigType.HEARTBEAT,
                GeneralConfigType.VISIT_ANNOTATION);

        // Read from the update's own settings rather than the cached ones, so the new interval
        // takes effect with this update. A missing NOTIFICATION section or key gives
        // DEFAULT_REFRESH_INTERVAL_HOURS.
        final int refreshIntervalHours = this.configProvider.getGeneralConfigValue(configUpdate.getSensorConfigSettings(),
                GeneralConfigType.NOTIFICATION, "refreshIntervalHours", PeriodicServiceScheduler.DEFAULT_REFRESH_INTERVAL_HOURS);

        // Converted to seconds, the unit the scheduler call takes.
        final long refreshIntervalSeconds = TimeConstants.HOUR.asSeconds(refreshIntervalHours);

        //notification refresher should always be enabled
        this.periodicServiceScheduler.enableNotificationRefresher(refreshIntervalSeconds, false);

        //if there is a notification, make sure notification checker is scheduled
        QuinoaNotification quinoaNotification = configUpdate.getNotification();
        // Without a notification or its interval, this method leaves the availability checker
        // untouched.
        if (quinoaNotification != null && quinoaNotification.getInterval() != null) {
            this.periodicServiceScheduler.enableNotificationAvailabilityChecker(quinoaNotification.getInterval(), false);
        }
    }

    /**
     * Saves the update's notification, which may be null, then writes the full status result to
     * the directory and file name given at construction.
     */
    private void save(ConfigUpdate configUpdate) {
        this.notificationManager.saveNotification(configUpdate.getNotification());
        saveNewConfiguration(configUpdate.getConfigSettingsStatusResult());
    }

    private void updateSdkWithNewConfig() {
        //after saving notification, notify the sdk
        final Bundle bundle = new Bundle();
        // The job service class is passed only when a JobScheduler API is usable; otherwise null
        // goes in its place next to the GCM service class.
        Class jobServiceClass = this.senseJobScheduler.shouldUseAnyJobSchedulerApi() ? SdkStartJobService.class : null;
        // Send the message through the JobScheduler immediately
        this.senseJobScheduler.triggerInstantly(jobServiceClass, SdkStartGcmService.class, bundle, false, false);
    }

    protected void removeOldNotificationIfNeeded(QuinoaNotification notification) {
        // Taken before clearNotification so it reflects what was on screen before this method
        // acts. Below Android M it is always false, and isShowingANotification is not called.
        final boolean areAnyNotificationsShowingNow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && this.notificationSender.isShowingANotification();

        // Validity is judged on the incoming notification, which may be null.
        if(!this.quinoaNotificationValidator.isValidToShow(notification)) {
            // Not valid so the notification is cleared
            this.notificationSender.clearNotification();

            // With nothing on screen, no event is saved and no broadcast is sent, although the
            // clear above still runs.
            if (areAnyNotificationsShowingNow) {
                // Some custom notifications are being shown so we track the event here
                if (notification != null) {
                    // The event records the id of the update's notification, the one just found
                    // invalid.
                    saveNotificationRemovedEvent(notification.getId());
                }
                // Notify clients that the notification has been removed
                notifyNotificationRemovedToClients(new Intent("com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_REMOVED"));
            }
        }
    }

    private void saveNotificationRemovedEvent(final String notificationId) {
        // Timestamped with the current time in milliseconds from timeHelper.
        final QuinoaNotificationEvent notificationEvent = new QuinoaNotificationEvent(notificationId,
                QuinoaNotificationEventType.REMOVED.getActionId(),
                this.timeHelper.getCurrentTimeInMills());

        this.quinoaNotificationEventsManager.saveNotificationEvent(notificationEvent);
    }

    private void notifyNotificationRemovedToClients(Intent intent) {
        final PackageInfo packageInfo = this.quinoaContext.getPackageInfo();

        // When the package is known, setPackage limits the broadcast to that app's receivers;
        // otherwise it goes out as an implicit broadcast.
        if  (packageInfo != null) {
            intent.setPackage(packageInfo.packageName);
        }

        this.quinoaContext.sendBroadcast(intent);
    }

    private void saveNewConfiguration(ConfigSettingsStatusResult configSettingsStatusResult) {
        File file = new File(this.directory, this.filename);
        configFileWriter.write(file, configSettingsStatusResult);
    }

    /**
     * Acts only when the update has settings and a VISIT_NA_CHECK general section. It then uses
     * shutoff_days from that section, or 7 when the key is missing or not a number. Without the
     * section, the SDK's current shutoff days are left as they are.
     */
    protected void setShutOffInternationalDays(ConfigUpdate configUpdate) {
        SensorConfigSettings sensorConfigSettings = configUpdate.getSensorConfigSettings();

        if (sensorConfigSettings != null) {
            Map<String, GeneralConfigSection> sections = sensorConfigSettings.getGeneralSections();

            if (sections.containsKey(VISIT_NA_CHECK)) {
                GeneralConfigSection na_section = sections.get(VISIT_NA_CHECK);
                Integer shutoff_days = na_section.getIntegerValue("shutoff_days");

                if (shutoff_days != null) {
                    this.sdkManager.setShutoffDays(shutoff_days);
                } else {
                    this.sdkManager.setShutoffDays(7);
                }
            }
        }
    }
}
