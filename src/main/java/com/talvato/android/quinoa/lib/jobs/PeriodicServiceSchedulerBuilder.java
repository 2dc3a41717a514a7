package com.talvato.android.quinoa.lib.jobs;

import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationValidator;

/**
 * Build a PeriodicServiceScheduler
 */
public final class PeriodicServiceSchedulerBuilder {

    /**
     * Hide this constructor
     */
    private PeriodicServiceSchedulerBuilder() {

    }

    /**
     * Build a {@link PeriodicServiceScheduler}
     *
     * @param senseContext local instance of {@link QuinoaContext}
     * @param gcmNetworkManager dependency of {@link GcmNetworkManager}
     * @param scheduledServiceManager dependency of {@link ScheduledServiceManager}
     * @param quinoaNotificationManager dependency of {@link QuinoaNotificationManager}
     * @param jobScheduler dependency of {@link SenseJobScheduler}
     * @return an instance of {@link PeriodicServiceScheduler}
     */
    public static PeriodicServiceScheduler build(@NonNull QuinoaContext senseContext,
                                                 GcmNetworkManager gcmNetworkManager,
                                                 ScheduledServiceManager scheduledServiceManager,
                                                 QuinoaNotificationManager quinoaNotificationManager,
                                                 SenseJobScheduler jobScheduler) {
        // Each null dependency is replaced by a default built from the context, and each non-null
        // one is used as given, so a caller can supply any subset.
        gcmNetworkManager = gcmNetworkManager == null
                ? senseContext.getGcmNetworkManager()
                : gcmNetworkManager;

        scheduledServiceManager = scheduledServiceManager == null
                ? new ScheduledServiceManager(senseContext, new TimeHelper())
                : scheduledServiceManager;

        quinoaNotificationManager = quinoaNotificationManager == null
                ? new QuinoaNotificationManager(senseContext, new QuinoaNotificationValidator())
                : quinoaNotificationManager;

        // The default scheduler comes from buildForPeriodicServices, which makes its own
        // ScheduledServiceManager over the same named preferences store rather than reusing the
        // one above.
        jobScheduler = jobScheduler == null ? SenseJobScheduler.buildForPeriodicServices(senseContext) : jobScheduler;

        // ConfigProvider.INSTANCE is always passed and cannot be supplied through this builder.
        return new PeriodicServiceScheduler(senseContext, gcmNetworkManager, scheduledServiceManager,
                quinoaNotificationManager, jobScheduler, ConfigProvider.INSTANCE);
    }

    /**
     * Build a {@link PeriodicServiceScheduler}
     *
     * @param senseContext local instance of {@link QuinoaContext}
     * @return an instance of {@link PeriodicServiceScheduler}
     */
    public static PeriodicServiceScheduler build(@NonNull QuinoaContext senseContext) {
        // Passing null for all four makes every dependency take its default.
        return build(senseContext, null, null, null, null);
    }
}
