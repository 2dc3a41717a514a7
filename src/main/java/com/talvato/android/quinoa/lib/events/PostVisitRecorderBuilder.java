/*
 * Builds the recorder chains used to record a visit's events: each method resolves an event
 * directory from the context, creates a VisitEventsInfoKeeper and an EventItemFileManagerVisit
 * keyed by the visit's parent correlation id, id and type, then wraps an EventItemFile in an
 * EventItemRecorder and an EventItemRecorderAsync. The regular recorder writes with a JSON writer
 * and picks its file type from the visit's data collection status, while the high frequency
 * recorder writes CSV into the HIGH_FREQUENCY directory with the REGULAR file type. Each call
 * builds a new set of objects; only the context passed to the constructor is kept between calls.
 */
package com.talvato.android.quinoa.lib.events;

import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.DataCollectionConfigType;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.LocationForPersonalizedPlaceChecker;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.DataCollectionManager;
import com.talvato.android.quinoa.lib.visit.DataCollectionStatus;
import com.talvato.android.quinoa.lib.visit.EventItemFileManagerVisit;
import com.talvato.android.quinoa.lib.visit.Visit;
import com.talvato.android.quinoa.lib.visit.VisitEventFileUtils;
import com.talvato.android.quinoa.lib.visit.VisitEventsInfoKeeper;

import java.util.Random;

/**
 * Creates event recorders for visits with all its dependencies
 */
public class PostVisitRecorderBuilder
{
    /**
     * Supplies every dependency built here except the directory and info keeper of the high
     * frequency recorder, which use that method's own context parameter.
     */
    private QuinoaContext quinoaContext;

    public PostVisitRecorderBuilder(QuinoaContext quinoaContext)
    {
        this.quinoaContext = quinoaContext;
    }

    /**
     * Creates a recorder to record events for a visit
     * @param visit
     * @return IRecordEventItems
     */
    public IRecordEventItems createRecorder(Visit visit)
    {
        // getEventItemJsonWriter builds a new writer on each call, so the file utils get one JSON
        // writer and the recorder below gets a second one.
        VisitEventFileUtils visitEventFileUtils = getVisitEventFileUtils(getEventItemJsonWriter());
        EventItemFileDirectory eventItemFileDirectory = new EventItemFileDirectory(quinoaContext.getEventDirectory(EventItemTypes.REGULAR));

        VisitEventsInfoKeeper visitEventInfo = new VisitEventsInfoKeeper(quinoaContext, EventItemTypes.REGULAR, visitEventFileUtils);

        EventItemFileManagerVisit eventItemFileManagerVisit = new EventItemFileManagerVisit(visitEventInfo,
                                                                                           visit.getParentCorrelationId(),
                                                                                           visit.getId(),
                                                                                           visit.getVisitType());

        // True only when the status is exactly SKIP_ON_DEPARTURE; every other status leaves it
        // false and sends events to a TO_BE_ANNOTATED file.
        boolean shouldSkipOnDeparture =
                getDataCollectionManager().shouldCollectData(visit,
                                                             DataCollectionConfigType.VISIT_SENSOR_DATA) == DataCollectionStatus.SKIP_ON_DEPARTURE;

        // 3145728 is 3 * 1024 * 1024 bytes, that is 3072 KB, in the same bytes-from-KB units the
        // general logger computes from its config value.
        EventItemFile eventItemFile = new EventItemFile(eventItemFileDirectory,
                                                        shouldSkipOnDeparture ? EventItemFileTypes.REGULAR : EventItemFileTypes.TO_BE_ANNOTATED,
                                                        eventItemFileManagerVisit,
                                                        3145728,
                                                        3584);

        // Same writer type the general logger uses, but a separate instance from the one held by
        // the file utils.
        EventItemRecorder eventItemRecorder = new EventItemRecorder(eventItemFile, getEventItemJsonWriter());

        // Callers get the recorder wrapped in EventItemRecorderAsync rather than the auto-closable
        // wrapper the general logger uses.
        return new EventItemRecorderAsync(eventItemRecorder);
    }

    /**
     * Creates an event recorder for high frequency data events or files during a visit
     * @param quinoaContext
     * @param visit
     * @return IRecordEventItems
     */
    public IRecordEventItems createHighFrequencyEventRecorder(QuinoaContext quinoaContext,
                                                              Visit visit)
    {
        // The JSON writer here comes from the field's context, not the quinoaContext parameter, so
        // the two contexts can differ if a caller passes another one.
        VisitEventFileUtils visitEventFileUtils = getVisitEventFileUtils(getEventItemJsonWriter());

        EventItemFileDirectory eventItemFileDirectory =
                new EventItemFileDirectory(quinoaContext.getEventDirectory(EventItemTypes.HIGH_FREQUENCY));

        VisitEventsInfoKeeper visitEventInfo =
                new VisitEventsInfoKeeper(quinoaContext, EventItemTypes.HIGH_FREQUENCY, visitEventFileUtils);

        EventItemFileManagerVisit eventItemFileManagerVisit = new EventItemFileManagerVisit(visitEventInfo,
                                                                                            visit.getParentCorrelationId(),
                                                                                            visit.getId(),
                                                                                            visit.getVisitType());

        // Always REGULAR, with no data collection check, and the same size values as the regular
        // visit recorder.
        EventItemFile eventItemFile = new EventItemFile(eventItemFileDirectory,
                                                        EventItemFileTypes.REGULAR,
                                                        eventItemFileManagerVisit,
                                                        3145728,
                                                        3584);

        // The file utils above still hold a JSON writer, while events themselves are written as
        // CSV.
        EventItemRecorder eventItemRecorder = new EventItemRecorder(eventItemFile, new EventItemWriterCsv());

        return new EventItemRecorderAsync(eventItemRecorder);
    }

    /**
     * Its DeviceServices is bound to the field's context.
     */
    private EventItemWriterJson getEventItemJsonWriter()
    {
        return new EventItemWriterJson(new TimeHelper(),
                                       new EventItemIdGenerator(),
                                       new DeviceServices(quinoaContext));
    }

    private VisitEventFileUtils getVisitEventFileUtils(EventItemWriterJson eventItemJsonWriter)
    {
        return new VisitEventFileUtils(new FileUtil(), eventItemJsonWriter);
    }

    /**
     * Builds a new manager with its own Random on each call, so each createRecorder call gets a
     * fresh data collection check.
     */
    private DataCollectionManager getDataCollectionManager()
    {
        PersonalizedPlacesManager personalizedPlacesManager =
                new PersonalizedPlacesManager(quinoaContext);
        LocationForPersonalizedPlaceChecker locationForPersonalizedPlaceChecker =
                new LocationForPersonalizedPlaceChecker();
        Random rnd = new Random();

        return new DataCollectionManager(personalizedPlacesManager,
                                         locationForPersonalizedPlaceChecker,
                                         rnd);
    }

    @VisibleForTesting
    UserDataManager getUserDataManager()
    {
        return new UserDataManager(quinoaContext);
    }
}
