package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ParentEventTypes;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.components.VisitSourceEventData;
import com.talvato.android.quinoa.lib.configuration.DataCollectionConfigType;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GenericEventData;
import com.talvato.android.quinoa.lib.events.GenericEventItemSource;
import com.talvato.android.quinoa.lib.events.IRecordEventItems;
import com.talvato.android.quinoa.lib.events.PostVisitRecorderBuilder;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.sensorpulling.SensorPullingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the sensors after a visit into the visit's event files, and tells its callbacks when the
 * pull is over. A departure whose data is not collected finishes at once.
 */
public class PostVisitSensorsController {
    private static final String TAG = "PostVisitSensorsController";

    private final SensorPullingManager sensorPullingManager;
    private final QuinoaContext quinoaContext;
    private final PostVisitRecorderBuilder recorderBuilder;
    private final UserDataManager userDataManager;
    private final DataCollectionManager dataCollectionManager;
    private final List<IRequestVisitLocationsViaJobScheduler> finishCallbacks = new ArrayList<>();
    private IRecordEventItems recorder;
    private IRecordEventItems highFrequencyRecorder;

    public PostVisitSensorsController(SensorPullingManager sensorPullingManager, QuinoaContext quinoaContext,
                                      PostVisitRecorderBuilder recorderBuilder, UserDataManager userDataManager,
                                      DataCollectionManager dataCollectionManager) {
        this.sensorPullingManager = sensorPullingManager;
        this.quinoaContext = quinoaContext;
        this.recorderBuilder = recorderBuilder;
        this.userDataManager = userDataManager;
        this.dataCollectionManager = dataCollectionManager;
    }

    public void addFinishCallback(IRequestVisitLocationsViaJobScheduler callback) {
        finishCallbacks.add(callback);
    }

    public void start(Visit visit, SensorConfigSettings sensorConfigSettings) {
        if (sensorConfigSettings == null || dataCollectionManager.shouldCollectData(visit,
                DataCollectionConfigType.VISIT_SENSOR_DATA) == DataCollectionStatus.SKIP_ON_DEPARTURE) {
            onSensorPullingFinished();
            return;
        }
        AppContext appContext = new AppContext.Builder(sensorConfigSettings.getConfigId(), quinoaContext.getAppId(),
                quinoaContext.getAppVersion(), userDataManager.getUserId(), ParentEventTypes.VISIT)
                .setThirdPartyUserId(userDataManager.getThirdPartyUserId())
                .setAdInfo(userDataManager.getAdUserId(), userDataManager.isLimitAdTrackingEnabled())
                .build();
        VisitSourceEventData visitSource = new VisitSourceEventData(new GenericEventItemSource(appContext, TAG), visit.getId(),
                visit.getCorrelationId(), visit.getParentCorrelationId(), TAG);
        AppContext visitAppContext = visitSource.getAppContext();
        recorder = recorderBuilder.createRecorder(visit);
        recorder.onEventOccured(visitSource, new GenericEventData(visit.getEventDate(), EventTypes.VISIT, visitDetails(visit)));
        highFrequencyRecorder = recorderBuilder.createHighFrequencyEventRecorder(quinoaContext, visit);
        sensorPullingManager.startSensors(quinoaContext, visitAppContext, sensorConfigSettings, recorder,
                highFrequencyRecorder, visit.getVisitType() == VisitType.FAKE);
    }

    /** The visit event opens the visit's file, so that annotating the file finds its place. */
    private static Map<String, String> visitDetails(Visit visit) {
        Map<String, String> details = new HashMap<>();
        details.put("type", visit.getVisitType().description);
        details.put("arrival", String.valueOf(visit.getArrivalDate().getTime()));
        details.put("departure", String.valueOf(visit.getDepartureDate().getTime()));
        if (visit.hasLocationData()) {
            details.put("latitude", String.valueOf(visit.getLatitude()));
            details.put("longitude", String.valueOf(visit.getLongitude()));
            details.put("accuracy", String.valueOf(visit.getAccuracy()));
        }
        return details;
    }

    public void stop() {
        sensorPullingManager.stop(quinoaContext);
        if (recorder != null) {
            recorder.closeFile();
            highFrequencyRecorder.closeFile();
            recorder = null;
            highFrequencyRecorder = null;
        }
    }

    /** @return the recorder of the visit's file while its sensors run, else null */
    IRecordEventItems getRecorder() {
        return recorder;
    }

    /** Called when the pull's time is up. */
    void onSensorPullingFinished() {
        stop();
        for (IRequestVisitLocationsViaJobScheduler callback : finishCallbacks) {
            callback.finish();
        }
    }
}
