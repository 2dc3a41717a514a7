/*
 * Adds annotation events to visit event files and promotes fully annotated files to regular event
 * files. build picks the annotators from config and user data, wires a JSON event writer into
 * VisitEventFileUtils, and returns a manager. annotate(Collection) then calls annotate(File) on
 * each file, which parses it, runs each annotator whose event type is still missing and appends
 * that annotator's event. A file whose annotators all succeed, skip or are not needed is renamed
 * to the regular prefix. A failing file is kept for a later run until it reaches the age limit,
 * and is then deleted.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.components.VisitSourceEventData;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.events.EventItemFileTypes;
import com.talvato.android.quinoa.lib.events.EventItemIdGenerator;
import com.talvato.android.quinoa.lib.events.EventItemWriterJson;
import com.talvato.android.quinoa.lib.events.ISourceEventData;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.users.UserDataManager;
import com.talvato.android.quinoa.lib.visit.VisitEventFileUtils;
import com.talvato.android.quinoa.lib.visitannotator.demographic.DemographicAnnotator;
import com.talvato.android.quinoa.lib.visitannotator.geocode.ReverseGeocodedAnnotator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class VisitAnnotatorManager {

    private static final String TAG = VisitAnnotatorManager.class.getSimpleName();

    /**
     * Age limit for a file that keeps failing. Once System.currentTimeMillis() minus the file's
     * last-modified time reaches this value, the next failure deletes the file.
     */
    static final long TRY_TO_ANNOTATE_TIME_MS = TimeConstants.DAY.numMs(7);

    private static final Tracer TRACER = new Tracer(TAG);

    private VisitEventFileUtils visitEventFileUtils;
    /**
     * Source data attached to appended events. annotate(File) replaces it with a visit-specific
     * wrapper, so the field changes during use.
     */
    private ISourceEventData iSourceEventData;
    /**
     * When created by build, the reverse geocoding annotator comes first if enabled, then the
     * demographic one, so the array has one or two entries.
     */
    private VisitAnnotator[] visitAnnotators;
    private EventFileParser eventFileParser;

    public VisitAnnotatorManager(EventFileParser eventFileParser,
                                 VisitEventFileUtils visitEventFileUtils,
                                 ISourceEventData iSourceEventData,
                                 VisitAnnotator... visitAnnotators) {
        this.eventFileParser = eventFileParser;
        this.visitEventFileUtils = visitEventFileUtils;
        this.iSourceEventData = iSourceEventData;
        this.visitAnnotators = visitAnnotators;
    }

    public static VisitAnnotatorManager build(QuinoaContext quinoaContext,
                                              ISourceEventData iSourceEventData,
                                              UserDataManager userDataManager) {
        ConfigProvider configProvider = ConfigProvider.INSTANCE;
        ConfigSettingsStatusResult configResult = configProvider.getConfigSettingsStatusResult();
        SensorConfigSettings sensorConfigSettings = configResult != null
                ? configResult.getSensorConfigSettings()
                : null;

        // Reverse geocoding stays off unless the REVERSE_GEOCODING general section exists and its
        // enabled value is true. A missing config, section or value all leave it false.
        boolean enableReverseGeocoder = false;
        if (sensorConfigSettings != null && sensorConfigSettings.getGeneralSections() != null) {
            GeneralConfigSection configSection = sensorConfigSettings
                    .getGeneralSections().get(GeneralConfigType.REVERSE_GEOCODING.toString());

            if (configSection != null) {
                Boolean enabled = configSection.getBooleanValue("enabled");
                if (enabled != null) {
                    enableReverseGeocoder = enabled;
                }
            }
        }

        List<VisitAnnotator> annotators = new ArrayList<>();

        if (enableReverseGeocoder) {
            // Lookups use the application context and the US locale.
            Geocoder geocoder = new Geocoder(quinoaContext.getContext().getApplicationContext(), Locale.US);
            annotators.add(new ReverseGeocodedAnnotator(geocoder));
        }

        // Added unconditionally, so a manager from build always has at least one annotator.
        annotators.add(new DemographicAnnotator(userDataManager.getDemographicData()));
        VisitAnnotator[] visitAnnotators = annotators.toArray(new VisitAnnotator[annotators.size()]);

        EventItemWriterJson eventItemWriterJson = new EventItemWriterJson(
                new TimeHelper(),
                new EventItemIdGenerator(),
                new DeviceServices(quinoaContext));
        VisitEventFileUtils visitEventFileUtils = new VisitEventFileUtils(new FileUtil(), eventItemWriterJson);

        EventFileParser eventFileParser = getEventFileParser();

        return new VisitAnnotatorManager(
                eventFileParser,
                visitEventFileUtils,
                iSourceEventData,
                visitAnnotators);
    }

    @NonNull
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    static EventFileParser getEventFileParser() {
        return new EventFileParser();
    }

    /**
     * Annotate each file in the collection provided and return true if all files are annotated
     * or do not need annotation.
     */
    public boolean annotate(Collection<File> files) {
        // Counts only files whose annotate(File) returned true; the rename result of
        // markFileAsAnnotated does not change the count.
        int annotated = 0;
        for (File file : files) {
            try {
                if (annotate(file)) {
                    markFileAsAnnotated(file);
                    annotated++;
                } else {
                    processFailedToBeAnnotatedFile(file);
                }
            } catch (Exception ioe) {
                // Any exception from parsing, annotating or renaming stays with its file: the loop
                // goes on, and this file gets the same age check as one that failed normally.
                TRACER.traceError(ioe);
                processFailedToBeAnnotatedFile(file);
            }
        }

        // True for an empty collection. For example, with three files where one fails, 2 != 3 and
        // the result is false.
        return annotated == files.size();
    }

    /**
     * Annotate this file with every annotator whose event is not yet in the file and return true
     * if each annotator succeeded, skipped or was not needed.
     */
    public boolean annotate(File file) {
        // Parsed once per file and shared by every annotator in the loop.
        ParsedEventFileData parsedEventFileData = eventFileParser.parse(file, visitEventFileUtils.getFileUtil());

        int annotated = 0;
        for (VisitAnnotator visitAnnotator : visitAnnotators) {
            // An annotator whose event type already appears in the file counts as done. For
            // example, with two annotators, if geocoding failed last run but the demographic event
            // was appended, only the annotator whose event is still missing runs again.
            if (needAnnotation(parsedEventFileData.getEvents(), visitAnnotator.getAnnotationEventType())) {
                AnnotationResult annotationResult = visitAnnotator.annotate(parsedEventFileData);
                if (annotationResult.getAnnotationStatus() == AnnotationStatus.SUCCESS
                        && annotationResult.getEventItem() != null) {
                    // Wrapping needs an app context. The wrapper adds this file's visit id and
                    // correlation ids and replaces the field, so later appends reuse it.
                    if (iSourceEventData.getAppContext() != null) {
                        iSourceEventData = new VisitSourceEventData(iSourceEventData,
                                parsedEventFileData.getVisitId(),
                                parsedEventFileData.getCorrelationId(),
                                parsedEventFileData.getParentCorrelationId(),
                                TAG);
                    }
                    // A success counts only if the event was actually appended to the file.
                    annotated += visitEventFileUtils.appendEvent(file, iSourceEventData,
                            annotationResult.getEventItem()) ? 1 : 0;
                } else if (annotationResult.getAnnotationStatus() == AnnotationStatus.SKIP) {
                    TRACER.trace(file.getName() + " is skipped from annotating by " + visitAnnotator);
                    // A skip counts as handled, so it does not hold the file back.
                    annotated++;
                } else {
                    TRACER.traceWarning("Failed to annotate " + file.getName() + " by " + visitAnnotator);
                }
            } else {
                TRACER.trace(file.getName() + " does not need to be annotated by " + visitAnnotator);
                annotated++;
            }
        }

        // True only when every annotator was counted; any shortfall makes annotate(Collection)
        // treat the file as failed.
        return annotated == visitAnnotators.length;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public ISourceEventData getiSourceEventData() {
        return iSourceEventData;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    void markFileAsAnnotated(File file) {
        // Swaps the TO_BE_ANNOTATED prefix for the REGULAR one in the name. The directory part is
        // the path with the name removed.
        String fileName = file.getName().replace(EventItemFileTypes.TO_BE_ANNOTATED.getPrefix(), EventItemFileTypes.REGULAR.getPrefix());
        String path = file.getPath().replace(file.getName(), "");
        File annotatedFile = new File(path, fileName);

        // A failed rename is only traced, so the file keeps its old name.
        if (file.renameTo(annotatedFile)) {
            TRACER.trace("Renamed " + file.getName() + " to " + annotatedFile.getName());
        } else {
            TRACER.traceError(new RuntimeException("Failed to mark " + file.getName() + " as annotated"));
        }
    }

    private void processFailedToBeAnnotatedFile(File file) {
        TRACER.traceError(new RuntimeException("Failed to annotate: " + file.getName()));
        // Only files at or past TRY_TO_ANNOTATE_TIME_MS are deleted; younger ones stay for a later
        // run.
        if (isFileTooOld(file)) {
            if (file.delete()) {
                TRACER.trace("File deleted: " + file.getName());
            } else {
                TRACER.traceError(new RuntimeException("Failed to delete: " + file.getName()));
            }
        }
    }

    private boolean isFileTooOld(File file) {
        // File.lastModified returns 0 for a missing file, which makes its age exceed the limit.
        return (System.currentTimeMillis() - file.lastModified()) >= TRY_TO_ANNOTATE_TIME_MS;
    }

    private boolean needAnnotation(List<EventFromFile> eventFromFiles, EventTypes visitAnnotatorEventType) {
        for (EventFromFile eventFromFile : eventFromFiles) {
            // Compares the stored event type with the annotator type's value. An empty event list
            // means annotation is needed.
            if (eventFromFile.getEventType() == visitAnnotatorEventType.getValue()) {
                return false;
            }
        }
        return true;
    }
}
