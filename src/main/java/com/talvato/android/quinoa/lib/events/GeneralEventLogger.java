package com.talvato.android.quinoa.lib.events;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Sense360Internal;
import com.talvato.android.quinoa.lib.components.BaseEventData;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorEventItemRecorder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class that provides a common way for logging events to the application's general data files
 * 
 */
public class GeneralEventLogger
{

    /**
     * Single shared instance; every logNoLoc overload sends its event through this instance, even
     * when called on a logger built with the test constructor.
     */
    private static final String TAG = "GeneralEventLogger";
    public static final GeneralEventLogger INSTANCE = new GeneralEventLogger();

    private static final String DEBUG_LOGGING_ENABLED = "debugLoggingEnabled";
    /**
     * In kilobytes; it is multiplied by 1024 in buildRecorder, so the default caps a file at
     * 1,024,000 bytes.
     */
    private static final int DEFAULT_MAX_GENERAL_FILE_SIZE_KB = 1000;

    private Context context;
    private QuinoaContext quinoaContext;

    /**
     * Runs when the class first loads, because INSTANCE is created eagerly. The context is then
     * resolved from Sense360Internal.
     */
    @VisibleForTesting
    GeneralEventLogger()
    {
        // Force creation of the quinoa context to ensure we have a valid context
        getQuinoaContext();
    }

    /**
     * Injects both contexts, so the lazy lookups in getContext and getQuinoaContext never run.
     */
    @VisibleForTesting
    GeneralEventLogger(Context context, QuinoaContext quinoaContext)
    {
        this.context = context;
        this.quinoaContext = quinoaContext;
    }

    /**
     * Logs the event to the regular event files
     * @param eventData The EventData object to be logged
     * @param hasLocation Location data should have been obfuscated and must be set to false
     */
    public boolean log(BaseEventData eventData, boolean hasLocation)
    {
        // Throws rather than returning false, so a caller that passes true fails loudly instead of
        // silently losing the event.
        if (hasLocation)
        {
            throw new RuntimeException("Location data must be obfuscated to be logged");
        }

        // With no Android context the event is dropped; only a logcat line records it.
        if (getQuinoaContext() == null || getQuinoaContext().getContext() == null)
        {
            Log.e(TAG, "No context available to log event: " + eventData.toString());
            return false;
        }

        // Debug events are written only when the visit detector config section enables debug
        // logging. Otherwise they are dropped quietly with false.
        if (eventData.getEventType().isDebugEvent() && !isDebugLoggingEnabled())
        {
            return false;
        }

        // The field is used directly because the getQuinoaContext() calls above have already
        // filled it in.
        final VisitDetectorEventItemRecorder recorder = buildRecorder(quinoaContext);
        // The config id is read when the event is logged, so each event carries the config active
        // at that moment.
        recorder.onEventOccured(new GeneralEventItemSource(quinoaContext, ConfigProvider.INSTANCE.getConfigId()), eventData);
        return true;
    }

    /**
     * Logs a general event to the general events file with some basic defaults that are not location specific.
     * @param eventType The event type of the event
     * @param clz The class the event occurred in (to provide context)
     * @param methodName The method name the event occurred in (to provide context)
     */
    public boolean logNoLoc(EventTypes eventType, Class<?> clz, String methodName)
    {
        final Map<String, String> values = new HashMap<>();
        values.put("class", clz.getSimpleName());
        values.put("method", methodName);
        return INSTANCE.log(new GenericEventData(new Date(), eventType, values), false);
    }

    /**
     * Logs a general event to the general events file with some basic defaults that are not location specific.
     * @param eventType The event type of the event
     * @param clz The class the event occurred in (to provide context)
     * @param methodName The method name the event occurred in (to provide context)
     * @param msg The message to be logged (to provide specific details)
     */
    public boolean logNoLoc(EventTypes eventType, Class<?> clz, String methodName, String msg)
    {
        final Map<String, String> values = new HashMap<>();
        values.put("class", clz.getSimpleName());
        values.put("method", methodName);
        values.put("msg", msg);
        return INSTANCE.log(new GenericEventData(new Date(), eventType, values), false);
    }

    /**
     * Logs a general event to the general events file with some basic defaults that are not location specific.
     * @param eventType The event type of the event
     * @param clz The class the event occurred in (to provide context)
     * @param methodName The method name the event occurred in (to provide context)
     * @param values The key/value pairs of details for the event
     */
    public boolean logNoLoc(EventTypes eventType, Class<?> clz, String methodName, Map<String, String> values)
    {
        final Map<String, String> mappedValues = new HashMap<>();
        mappedValues.put("class", clz.getSimpleName());
        mappedValues.put("method", methodName);
        // Added after class and method, so caller entries with those keys replace them. A null map
        // throws from putAll.
        mappedValues.putAll(values);
        return INSTANCE.log(new GenericEventData(new Date(), eventType, mappedValues), false);
    }

    /**
     * Forces rollover of regular event files
     */
    public void rolloverFile()
    {
        if (getQuinoaContext() == null || getQuinoaContext().getContext() == null)
        {
            Log.e(TAG, "No context available to roll over file.");
            return;
        }

        buildRecorder(quinoaContext).rolloverFile(false);
    }

    /**
     * Builds the visit detector event item recorder
     * @param quinoaContext
     * @return VisitDetectorEventItemRecorder
     */
    @VisibleForTesting
    VisitDetectorEventItemRecorder buildRecorder(QuinoaContext quinoaContext)
    {
        // Setup a visit detector event item recorder
        final EventItemFileDirectory directory = new EventItemFileDirectory(quinoaContext.getEventDirectory(EventItemTypes.REGULAR));

        // The config is read on every build, and a recorder is built for every log call, so a size
        // change applies from the next event. Example: 1000 KB becomes 1,024,000 bytes.
        int maxFileSize = ConfigProvider.INSTANCE
                .getGeneralConfigValue(GeneralConfigType.EVENT_UPLOAD,
                        "maxVisitDetectorFileSizeKb", DEFAULT_MAX_GENERAL_FILE_SIZE_KB)
                * 1024;

        // Keyed by VisitDetector.TAG, not this class's TAG. Changing the key changes which
        // persisted current file name is recovered.
        EventItemFileManagerPersistent fileManager = new EventItemFileManagerPersistent(quinoaContext, VisitDetector.TAG);
        EventItemFile eventItemFile = new EventItemFile(directory,
                                                        EventItemFileTypes.REGULAR,
                                                        fileManager,
                                                        maxFileSize,
                                                        0);

        EventItemRecorder recorder = new EventItemRecorder(eventItemFile,
                new EventItemWriterJson(new TimeHelper(), new EventItemIdGenerator(), new DeviceServices(quinoaContext)));
        return new VisitDetectorEventItemRecorder(new EventItemRecorderAutoClosable(recorder));
    }

    @VisibleForTesting
    UserDataManager getUserDataManager()
    {
        return new UserDataManager(quinoaContext);
    }

    /**
     * Checks if debug logging is enabled in the visit detector config section.
     * @return true if debug logging is enabled, false otherwise
     */
    @VisibleForTesting
    boolean isDebugLoggingEnabled()
    {
        final ConfigSettingsStatusResult configSettingsStatusResult = ConfigProvider.INSTANCE.getConfigSettingsStatusResult();
        if (configSettingsStatusResult == null || configSettingsStatusResult.getSensorConfigSettings() == null)
        {
            return false;
        }

        final GeneralConfigSection generalConfigSection = configSettingsStatusResult.getSensorConfigSettings().getGeneralSections()
                .get(GeneralConfigType.VISIT_DETECTOR.toString());
        if (generalConfigSection == null)
        {
            return false;
        }

        final Boolean debugLoggingEnabled = generalConfigSection.getBooleanValue(DEBUG_LOGGING_ENABLED);
        // The null check stops a NullPointerException when unboxing. A missing key counts as
        // disabled.
        return (debugLoggingEnabled != null)
                && debugLoggingEnabled;
    }

    private Context getContext()
    {
        // If the application context is still null, the field stays null and the lookup is retried
        // on the next call.
        if (context == null)
        {
            context = Sense360Internal.getApplicationContext();
        }

        return context;
    }

    @VisibleForTesting
    QuinoaContext getQuinoaContext()
    {
        if (quinoaContext == null || quinoaContext.getContext() == null)
        {
            quinoaContext = new QuinoaContext(getContext());
        }

        return quinoaContext;
    }
}
