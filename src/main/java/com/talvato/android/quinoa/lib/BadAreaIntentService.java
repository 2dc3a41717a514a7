package com.talvato.android.quinoa.lib;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.helpers.TimeHelper;

/**
 * IntentService that handles bad area intent
 *
 */
public class BadAreaIntentService extends BaseIntentService {

    /**
     * The simple class name is both the worker thread name and the tracer tag.
     */
    public BadAreaIntentService() {
        super(BadAreaIntentService.class.getSimpleName());
    }

    @Override
    protected void handleIntent(@NonNull Intent intent) {
        tracer.trace("Received Bad Area Location");
        stopSdk();
    }

    @VisibleForTesting
    protected void stopSdk() {
        // The stop time is saved before stopping the SDK. If stop throws, the time is already
        // stored, and the exception is traced by the base runnable.
        getSdkManager().saveBadAreaSdkStopTime(getTimeHelper());

        Sense360Internal.stop(getApplicationContext());
    }

    @VisibleForTesting
    protected SdkManager getSdkManager() {
        return new SdkManager(getQuinoaContext());
    }

    @VisibleForTesting
    protected TimeHelper getTimeHelper() {
        return new TimeHelper();
    }

}
