package com.talvato.android.quinoa.lib;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvato.android.quinoa.lib.notifications.NotificationPrefsManager;
import com.talvato.android.quinoa.lib.notifications.NotificationPrefsValidator;
import com.talvato.android.quinoa.lib.notifications.ThirdPartyClickNotificationReceiver;
import com.talvato.android.quinoa.lib.notifications.external.InvalidNotificationDataException;
import com.talvato.android.quinoa.lib.notifications.external.InvalidNotificationPrefsException;
import com.talvato.android.quinoa.lib.notifications.external.NotificationClickData;
import com.talvato.android.quinoa.lib.notifications.external.NotificationPrefs;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.users.external.InvalidThirdPartyUserIdException;
import com.talvato.android.quinoa.lib.visit.foregroundservice.ForegroundServiceConfig;
import com.talvato.android.quinoa.lib.visitannotator.demographic.external.DemographicData;

/**
 * The Sense360 SDK - public entry point to start, stop and configure the SDK.
 *
 */
public final class Sense360 {

    /**
     * One tracer is shared by every public entry point, and each failure is logged under the name
     * of the method that failed.
     */
    private static final Tracer TRACER = new Tracer("Sense360");

    private Sense360() {
    }

    /**
     * Starts the Sense360 SDK. This can be run before the user is prompted for permissions.
     *
     * If this is run before the user has given the application permission to access location
     * data, it will only enqueue the device info job and report that it is waiting for permissions.
     *
     * Be sure to use the application context instead of an activity context.
     *
     * @param newContext the application context for the sdk to use.
     * @param isDebugging Set to true when developing or testing the SDK.
     *                    This should always be set to false when the SDK goes live.
     */
    public static int start(Context newContext, boolean isDebugging) {
        return Sense360Internal.start(newContext, isDebugging);
    }

    /**
     * Clears the opt out flag for the user and starts the Sense360 SDK.
     *
     * The SDK will only start if the user has given the application permission to access
     * location data and the other start conditions are met.
     */
    public static int userOptIn(Context newContext) {
        // Opt-in never throws. Any failure is only logged, and 1 is returned.
        try {
            QuinoaContext context = new QuinoaContext(newContext);
            SdkManager sdkManager = new SdkManager(context);
            // The opt-out flag is cleared before start runs. Otherwise the start checks would see
            // the user as opted out and return 3.
            sdkManager.setOptedOut(false);
            // The debug flag already stored is reused, so opting in keeps the mode set by the last
            // start call.
            return start(newContext, sdkManager.isInDebugMode());
        } catch(Exception e) {
            TRACER.traceWarning("userOptIn", e);
        }
        // Reached only when an exception was caught. This is the same code that start returns when
        // it fails with an exception.
        return 1;
    }

    /**
     * Opts the user out from Sense360 and stops the SDK until {@link #userOptIn(Context)} is called.
     */
    public static void userOptOut(Context newContext) {
        try {
            QuinoaContext context = new QuinoaContext(newContext);
            SdkManager sdkManager = new SdkManager(context);
            // The flag is saved before stopping, so it stays set even if stop fails part way
            // through.
            sdkManager.setOptedOut(true);

            // Stop also clears the stored application context, even when stopping fails.
            Sense360Internal.stop(newContext);
        } catch(Exception e) {
            TRACER.traceWarning("userOptOut", e);
        }
    }

    /**
     * Whether this user has been opted out of Sense360.
     */
    public static boolean isUserOptedOut(Context newContext) {
        try {
            QuinoaContext context = new QuinoaContext(newContext);
            SdkManager sdkManager = new SdkManager(context);
            return sdkManager.isOptedOut();
        } catch(Exception e) {
            TRACER.traceWarning("isUserOptedOut", e);
        }
        // On failure this reports the user as not opted out.
        return false;
    }

    /**
     * Enables survey notifications to be sent to the user if the user is otherwise eligible to receive them.
     * If at any point in the future survey notifications need be disabled, call {@link #disableSurveyNotifications(Context)}
     *
     * @param newContext The context used to call this method.
     *
     */
    public static void enableSurveyNotifications(Context newContext) {
        toggleSurveyNotificationsState(newContext, true);
    }

    /**
     * Disables survey notifications that may otherwise be sent to the user
     * If at any point in the future survey notifications need to be enabled, call {@link #enableSurveyNotifications(Context)}
     *
     * @param newContext The context used to call this method
     *
     */
    public static void disableSurveyNotifications(Context newContext) {
        toggleSurveyNotificationsState(newContext, false);
    }

    /**
     * Toggle the state of survey notifications
     * @param newContext Context to be used for the method call
     * @param state The state to be set, true = on, false = off
     */
    private static void toggleSurveyNotificationsState(Context newContext, boolean state) {
        try {
            QuinoaContext context = new QuinoaContext(newContext);
            SdkManager sdkManager = new SdkManager(context);
            // Failures are only logged, so the caller cannot tell whether the setting was saved.
            sdkManager.setShowSurveyNotifications(state);
        } catch(Exception e) {
            TRACER.traceWarning("toggleSurveyNotificationsState", e);
        }
    }

    /**
     * Validates and saves the third party notification preferences.
     * @param applicationContext the application context
     * @param notificationPrefs notification preferences that contain whether third party notifications should be shown and the Id for the icon to be set
     * @throws InvalidNotificationPrefsException if the provided notification preferences are not valid
     */
    public static void setNotificationPreferences(Context applicationContext, NotificationPrefs notificationPrefs) throws InvalidNotificationPrefsException {
        QuinoaContext quinoaContext;
        NotificationManager notificationManager;
        // If the context or the notification service cannot be obtained, the error is recorded and
        // the method returns. The prefs are then neither validated nor saved.
        try {
            quinoaContext = new QuinoaContext(applicationContext);
            notificationManager = (NotificationManager) quinoaContext.getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            TRACER.traceError(e);
            return;
        }

        NotificationPrefsValidator notificationPrefsValidator = new NotificationPrefsValidator(notificationManager);
        // Validation sits outside any try block so that InvalidNotificationPrefsException reaches
        // the caller. The prefs are saved only when validation passes.
        notificationPrefsValidator.validate(notificationPrefs);

        try {
            NotificationPrefsManager notificationPrefsManager = new NotificationPrefsManager(quinoaContext);
            notificationPrefsManager.saveNotificationPrefs(notificationPrefs);
        } catch (Exception e) {
            // A failure to save is recorded but not passed back to the caller.
            TRACER.traceError(e);
        }
    }

    /**
     * Get the current state of survey notifications for a user
     *
     * @param newContext The context to use for the method call
     * @return A boolean value representing the state of survey notifications, true = enabled, false = disabled
     */
    public static boolean isSurveyNotificationsEnabled(Context newContext) {
        try {
            QuinoaContext context = new QuinoaContext(newContext);
            SdkManager sdkManager = new SdkManager(context);
            return sdkManager.canShowSurveyNotifications();
        } catch (Exception e) {
            TRACER.traceWarning("isSurveyNotificationsEnabled", e);
        }

        // On failure this reports notifications as disabled.
        return false;
    }

    /**
     * Passes demographic data about the user to the Sense360 SDK.
     *
     * @param context :-  The application context.
     * @param demographicData :- Data about this user.
     */
    public static void passDemographicData(@NonNull Context context, @NonNull DemographicData demographicData) {
        try {
            QuinoaContext quinoaContext = new QuinoaContext(context);
            UserDataManager userDataManager = new UserDataManager(quinoaContext);
            // Failures are only logged, so demographic data may be silently dropped.
            userDataManager.saveDemographicData(demographicData);
        } catch (Exception e) {
            TRACER.traceWarning("passDemographicData", e);
        }
    }

    /**
     * Stores the supplied {@code thirdPartyUserId} on the device.
     *
     * @param context :-  The application context.
     * @param thirdPartyUserId :- The id that third parties are using to identify this user.
     */
    public static void passThirdPartyUserId(Context context, String thirdPartyUserId) throws InvalidThirdPartyUserIdException {
        try {
            QuinoaContext quinoaContext = new QuinoaContext(context);
            UserDataManager userDataManager = new UserDataManager(quinoaContext);
            userDataManager.saveThirdPartyUserId(thirdPartyUserId);
        } catch (InvalidThirdPartyUserIdException e) {
            throw e;
        } catch (Exception e) {
            TRACER.traceWarning("passThirdPartyUserId", e);
        }
    }

    /**
     * Notifies Sense360 that the user has clicked on a notification.
     *
     * @param context :-  The application context.
     * @param notificationClickData :- Data about the notification that was clicked.
     */
    public static void notificationClicked(Context context, NotificationClickData notificationClickData) throws InvalidNotificationDataException {
        // Both checks run before the try block so their exceptions reach the caller. A null
        // object, or a null or empty id, is rejected.
        if (notificationClickData == null) {
            throw new InvalidNotificationDataException("Notification click data is null.");
        }
        if (TextUtils.isEmpty(notificationClickData.getNotificationId())) {
            throw new InvalidNotificationDataException("Notification id missing from notification click data.");
        }

        try {
            // Once the data is valid, any failure to build or send the broadcast is only logged.
            QuinoaContext quinoaContext = new QuinoaContext(context);
            Intent intent = quinoaContext.createIntent(ThirdPartyClickNotificationReceiver.class);
            intent.putExtra("extra_notification_id", notificationClickData.getNotificationId());
            quinoaContext.sendBroadcast(intent);
        } catch (Exception e) {
            TRACER.traceWarning("notificationClicked", e);
        }
    }

    /**
     * Saves the foreground service config after checking that the custom More Info activity class exists.
     *
     * @param context :-  The application context.
     */
    public static void updateForegroundService(Context context, @NonNull ForegroundServiceConfig config) throws Exception {
        try {
            QuinoaContext quinoaContext = new QuinoaContext(context);
            SdkManager sdkManager = new SdkManager(quinoaContext);
            String customMoreInfoActivityName = config.getCustomMoreInfoActivityName();
            // A null activity name skips the class check and the config is saved as is.
            if (customMoreInfoActivityName != null) {
                try {
                    // Throws ClassNotFoundException when the named class is not present. The
                    // config is then not saved.
                    Class.forName(customMoreInfoActivityName);
                } catch (Exception e) {
                    throw e;
                }
            }
            sdkManager.saveForegroundServiceConfig(config);
        } catch (Exception e) {
            TRACER.traceError(e);
            // Unlike the other entry points, every failure here is recorded and also rethrown to
            // the caller.
            throw e;
        }

    }

    /**
     * @return the foreground service config in use
     */
    @Nullable
    public static ForegroundServiceConfig getForegroundServiceDetails(Context newContext) {
        try {
            QuinoaContext quinoaContext = new QuinoaContext(newContext);
            SdkManager sdkManager = new SdkManager(quinoaContext);
            return sdkManager.getForegroundServiceConfig();
        } catch (Exception e) {
            TRACER.traceError(e);
            // Null is returned both when no config is stored and when reading it fails.
            return null;
        }
    }
}
