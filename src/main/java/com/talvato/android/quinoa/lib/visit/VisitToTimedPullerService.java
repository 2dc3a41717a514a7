package com.talvato.android.quinoa.lib.visit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.BuilderFactory;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.events.IRecordEventItems;
import com.talvato.android.quinoa.lib.events.PostVisitRecorderBuilder;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.AlarmManagerCompat;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.LocationForPersonalizedPlaceChecker;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerificationBuilder;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.sensorpulling.AlarmSensorPullingController;
import com.talvato.android.quinoa.lib.visit.sensorpulling.SensorPullingIntentHelper;
import com.talvato.android.quinoa.lib.visit.sensorpulling.SensorPullingManager;

import java.util.Random;

/**
 * Runs a visit's sensors before Android 8: a start with a visit records its visit event and starts
 * its sensors through {@link SensorPullingManager} with an {@link AlarmSensorPullingController}. The
 * pull's shutoff alarm sends {@link #ACTION_STOP_SENSOR_PULLING} with the sensors to stop; once none
 * is left, the recorder's file is closed and the service stops.
 */
public class VisitToTimedPullerService extends Service implements IRequestVisitLocationsViaJobScheduler {
    public static final String ACTION_STOP_SENSOR_PULLING = "com.talvato.quinoa.action.STOP_SENSOR_PULLING";

    /** The recorder of the pull in progress, or null when none runs. */
    public static volatile IRecordEventItems regularEventDataRecorder;

    private final SensorPullingIntentHelper sensorPullingIntentHelper = new SensorPullingIntentHelper();
    private SensorPullingManager sensorPullingManager;
    private PostVisitSensorsController postVisitSensorsController;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QuinoaContext quinoaContext = new QuinoaContext(getApplicationContext());
        if (!sensorPullingIntentHelper.isStopPullingIntent(intent)) {
            startSensors(quinoaContext, new VisitIntentMarshaller(quinoaContext).extract(intent));
        } else if (postVisitSensorsController == null) {
            stopSelf();
        } else {
            sensorPullingManager.stopSensors(quinoaContext, sensorPullingIntentHelper.getSensorsToStopFromIntent(intent));
            if (!sensorPullingManager.isInProgress()) {
                postVisitSensorsController.onSensorPullingFinished();
            }
        }
        return START_NOT_STICKY;
    }

    /** A new visit ends the pull of the one before. */
    private void startSensors(QuinoaContext quinoaContext, Visit visit) {
        if (postVisitSensorsController != null) {
            postVisitSensorsController.stop();
        }
        sensorPullingManager = new SensorPullingManager(new BuilderFactory(), ConfigProvider.INSTANCE,
                new AlarmSensorPullingController(quinoaContext, new AlarmManagerCompat(quinoaContext.getAlarmManager()),
                        new TimeHelper(), sensorPullingIntentHelper));
        postVisitSensorsController = new PostVisitSensorsController(sensorPullingManager, quinoaContext,
                new PostVisitRecorderBuilder(quinoaContext), new UserDataManager(quinoaContext),
                new DataCollectionManager(new PersonalizedPlacesManager(quinoaContext),
                        new LocationForPersonalizedPlaceChecker(), new Random()));
        postVisitSensorsController.addFinishCallback(this);
        // as in the foreground service, a FAKE visit also reports to the data collection verification
        if (visit.getVisitType() == VisitType.FAKE) {
            postVisitSensorsController.addFinishCallback(DataCollectionVerificationBuilder.build(quinoaContext));
        }
        ConfigSettingsStatusResult config = ConfigProvider.INSTANCE.getConfigSettingsStatusResult();
        postVisitSensorsController.start(visit, config != null ? config.getSensorConfigSettings() : null);
        regularEventDataRecorder = postVisitSensorsController.getRecorder();
    }

    @Override
    public void finish() {
        regularEventDataRecorder = null;
        stopSelf();
    }

    @Override
    public void setSensorController(PostVisitSensorsController postVisitSensorsController) {
        this.postVisitSensorsController = postVisitSensorsController;
    }

    @Override
    public void stopLocationUpdates() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
