/*
 * Builds the activity-recognition event producer from a config section. It reads and checks the
 * "interval" value, requires the activity-recognition permission, then wires an activity client
 * handler into an ActivityEventProducer that listens on the sensor-pulling action. Any failed
 * check throws before a producer or handler is made.
 */
package com.talvato.android.quinoa.lib.components.activity;

import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.IBuildSensorEventComponents;
import com.talvato.android.quinoa.lib.components.IControlComponentSourceEventProducers;
import com.talvato.android.quinoa.lib.components.UnableToBuildEventProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.permissions.PermissionChecker;
import com.talvato.android.quinoa.lib.permissions.PermissionUtils;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;
import com.talvato.android.quinoa.lib.playservices.activity.IActivityClientHandler;

public class ActivityEventBuilder implements IBuildSensorEventComponents {

	@Override
	public IControlComponentSourceEventProducers build(ConfigSection componentConfigSection, AppContext appContext, QuinoaContext quinoaContext) {

		// The interval is passed on unchanged as the producer's detectionIntervalMs.
		Long detectionInterval = componentConfigSection.getLongValue("interval");

		if (detectionInterval == null) {
			throw new RuntimeException("interval must be present");
		} else if (detectionInterval <= 0) {
			throw new RuntimeException("interval must be greater than zero");
		}

		// Checked before the handler is fetched, so a missing permission means no client handler
		// is created; this failure throws UnableToBuildEventProducerException rather than a plain
		// RuntimeException.
		boolean isReceivingActivityUpdates = getPermissionChecker().isActivityRecognitionGranted(quinoaContext.getContext());

		if (!isReceivingActivityUpdates) {
			throw new UnableToBuildEventProducerException("Activity Recognition permission is required");
		}

		IActivityClientHandler activityClientHandler = getSenseGoogleApiFactory().getActivityClientHandler();
		return new ActivityEventProducer(quinoaContext, appContext, activityClientHandler, detectionInterval, ActivityEventProducer.ACTION_SENSOR_PULLING);
	}

	/**
	 * Test seam: each call builds a fresh checker, so tests can override it to return a stub.
	 */
	@VisibleForTesting
	PermissionChecker getPermissionChecker() {
		return new PermissionChecker(new PermissionUtils(), false);
	}

	@VisibleForTesting
    SenseGoogleApiFactory getSenseGoogleApiFactory() {
    	return new SenseGoogleApiFactory();
	}
}
