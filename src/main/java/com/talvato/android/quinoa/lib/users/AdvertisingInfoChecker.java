/*
 * Reconciles the device's advertising ID and limit-ad-tracking flag with the values
 * UserDataManager last stored, and decides whether the stored user id must be replaced.
 * checkAdInfo fetches the Info through DeviceServices and checks the app meta-data flag with
 * collectAdvertisingId. It then runs shouldResetUserId and
 * hasLimitAdTrackingEnabledChangedToFalse, which read the previously saved values, so they must
 * run before saveAdvertisingInfo overwrites them. Any exception is traced and swallowed, so stored
 * data stays as it was up to the step that failed.
 */
package com.talvato.android.quinoa.lib.users;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.R;
import com.talvato.android.quinoa.lib.Tracer;

public class AdvertisingInfoChecker
{
    private static final Tracer TRACER = new Tracer(AdvertisingInfoChecker.class.getSimpleName());
    /**
     * Subtracted from the stored creation timestamp whenever the user id is rewritten, so the new
     * save is dated one second before the old one: a stored 5000 becomes 4000.
     */
    private static final int TIME_DELTA_MS = 1000;

    private QuinoaContext quinoaContext;
    private DeviceServices deviceServices;
    private UserDataManager userDataManager;

    public AdvertisingInfoChecker(final QuinoaContext quinoaContext, final DeviceServices deviceServices, final UserDataManager userDataManager)
    {
        this.quinoaContext = quinoaContext;
        this.deviceServices = deviceServices;
        this.userDataManager = userDataManager;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void checkAdInfo()
    {
        TRACER.trace("Checking Advertising Info");
        try
        {
            // A null Info ends the check without touching any stored value.
            Info info = deviceServices.getAdvertisingIdClientInfo(quinoaContext.getContext().getApplicationContext());
            if (info == null)
            {
                return;
            }

            boolean limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();

            // With collection disabled an empty ad id is stored. hasAdvertisingInfo then returns
            // true, so a later enabled run compares "" with the real id and shouldResetUserId
            // returns true.
            if(!collectAdvertisingId())
            {
                userDataManager.saveAdvertisingInfo("", limitAdTrackingEnabled);
                TRACER.trace("AdvertisingID manifest flag marked disabled: Saving limitAdTrackingEnabled = " + limitAdTrackingEnabled);
            }
            else
            {
                String adUserId = info.getId();

                // The reset test runs first because it covers both an id change and a
                // false-to-true flag change; the later branches only see cases where the stored id
                // still matches.
                if (shouldResetUserId(info))
                {
                    String senseId = deviceServices.generateAndSaveSenseId();
                    TRACER.trace("AdvertisingId Info changed, generating new user id " + senseId);
                    TRACER.trace("Saving user id and " + adUserId + " and limitAdTrackingEnabled = " + limitAdTrackingEnabled);
                    // getCreationTimestamp returns 0 when nothing was saved, which gives -1000
                    // here.
                    long timestamp = userDataManager.getCreationTimestamp() - TIME_DELTA_MS;
                    userDataManager.saveUserId(senseId, timestamp);
                    userDataManager.saveAdvertisingInfo(adUserId, limitAdTrackingEnabled);
                }
                else if (hasLimitAdTrackingEnabledChangedToFalse(info))
                {
                    // Same id, but the flag went from true to false: the existing id is kept and
                    // re-saved with the shifted timestamp, and the new flag is stored.
                    TRACER.trace("Saving " + adUserId + " and limitAdTrackingEnabled = " + limitAdTrackingEnabled);
                    long timestamp = userDataManager.getCreationTimestamp() - TIME_DELTA_MS;
                    // saveUserId strips spaces and lowercases again, so the value written back may
                    // differ from getUserId's raw string only if it was stored some other way.
                    userDataManager.saveUserId(userDataManager.getUserId(), timestamp);
                    userDataManager.saveAdvertisingInfo(adUserId, limitAdTrackingEnabled);
                }
                else if (!userDataManager.hasAdvertisingInfo())
                {
                    // First run with collection enabled: store the pair without changing the user
                    // id.
                    userDataManager.saveAdvertisingInfo(adUserId, limitAdTrackingEnabled);
                    TRACER.trace("Saving " + adUserId + " and limitAdTrackingEnabled = " + limitAdTrackingEnabled + " for the first time");
                }
                else
                {
                    TRACER.trace("Nothing has changed");
                }
            }
        }
        catch (Exception e)
        {
            TRACER.traceError(e);
        }
    }

    /**
     * True only when advertising info was stored before and either the flag went from false to
     * true or the id differs. Stored (A,false) with current (A,true) or (B,false) gives true;
     * stored (A,true) with current (A,false) gives false.
     */
    private boolean shouldResetUserId(final Info info)
    {
        // The userId changes if limitAdTracking changes from 0 to 1 or if the Ad User id changes
        return userDataManager.hasAdvertisingInfo() &&
            ((!userDataManager.isLimitAdTrackingEnabled() && info.isLimitAdTrackingEnabled()) ||
                !userDataManager.getAdUserId().equals(info.getId()));
    }

    /**
     * Matches only stored true with current false; the id is not compared here because an id
     * change was already caught by shouldResetUserId.
     */
    private boolean hasLimitAdTrackingEnabledChangedToFalse(final Info info)
    {
        return userDataManager.hasAdvertisingInfo() &&
                userDataManager.isLimitAdTrackingEnabled() &&
                !info.isLimitAdTrackingEnabled();
    }

    /**
     * Check whether we can use Advertising Id or not, based on the ApplicationManifest flag
     * @return true if Advertising Id can be collected
     */
    private boolean collectAdvertisingId()
    {
        // The meta-data key and its two accepted values come from string resources, so the
        // comparisons below follow whatever those resources hold.
        String advertisingIdManifestFlag = quinoaContext.getContext().getString(R.string.advertising_id_manifest_flag);
        String advertisingIdEnable = quinoaContext.getContext().getString(R.string.advertising_id_enable);
        String advertisingIdDisable = quinoaContext.getContext().getString(R.string.advertising_id_disable);

        // Starts false, so an exception or an unrecognised value leaves collection disabled.
        boolean advertisingIdEnabled = false;

        try
        {
            Bundle bundle = quinoaContext.getApplicationMetaData();

            if (bundle != null)
            {
                String advertisingIdValue = bundle.getString(advertisingIdManifestFlag);

                // An absent key counts as consent to collect.
                if(advertisingIdValue == null)
                {
                    advertisingIdEnabled = true;
                    TRACER.trace("AdvertisingID manifest flag missing, return true ");
                }
                else if (advertisingIdEnable.equals(advertisingIdValue))
                {
                    advertisingIdEnabled = true;
                    TRACER.trace("AdvertisingID manifest flag enabled, return true ");
                }
                else if(advertisingIdDisable.equals(advertisingIdValue))
                {
                    TRACER.trace("AdvertisingID manifest flag disabled, return false ");
                }
                else
                {
                    // An unrecognised value is logged as an error, and collection stays off.
                    TRACER.traceError(new Exception("AdvertisingID manifest flag invalid value, return false"));
                }
            }
            else
            {
                // No meta-data bundle at all is treated the same as a missing key.
                advertisingIdEnabled = true;
                TRACER.trace("Application Manifest does not contain any meta-data fields, AdvertisingID flag is missing, return true");
            }
        }
        catch (Exception e)
        {
            TRACER.traceError( new Exception("AdvertisingID manifest flag exception, return false. Exception: " + e.getLocalizedMessage()) );
        }

        return advertisingIdEnabled;
    }
}
