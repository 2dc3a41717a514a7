package com.talvato.android.quinoa.lib.visitannotator;

import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.EventItemFileDirectory;
import com.talvato.android.quinoa.lib.events.EventItemFileTypes;
import com.talvato.android.quinoa.lib.events.GeneralEventLogger;
import com.talvato.android.quinoa.lib.events.IRecordEventItems;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingTask;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.visit.VisitToTimedPullerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One annotation pass over the to-be-annotated files, run while holding the event-files lock. It
 * also records execution times.
 */
public class VisitAnnotatorTask {

    protected final Tracer tracer;

    private final VisitAnnotatorManager annotatorManager;
    private final DataCollectionVerification dataCollectionVerification;
    private final EventItemFileDirectory eventItemFileDirectory;
    private final PeriodicServiceScheduler periodicServiceScheduler;
    private final ScheduledServiceManager scheduledServiceManager;
    private final GeneralEventLogger generalEventLogger;

    VisitAnnotatorTask(final VisitAnnotatorManager annotatorManager,
                       final DataCollectionVerification dataCollectionVerification,
                       final EventItemFileDirectory eventItemFileDirectory,
                       final PeriodicServiceScheduler periodicServiceScheduler,
                       final ScheduledServiceManager scheduledServiceManager) {
        this.tracer = new Tracer(VisitAnnotatorTask.class.getSimpleName());
        this.annotatorManager = annotatorManager;
        this.dataCollectionVerification = dataCollectionVerification;
        this.eventItemFileDirectory = eventItemFileDirectory;
        this.periodicServiceScheduler = periodicServiceScheduler;
        this.scheduledServiceManager = scheduledServiceManager;
        this.generalEventLogger = GeneralEventLogger.INSTANCE;
    }

    public boolean doJob(boolean dataCollectionVerification) {
        // Does not wait for the lock. A run that finds it held is logged as skipped and returns
        // false.
        if (EventUploadingTask.EVENT_FILES_LOCK.isLocked()) {
            generalEventLogger.logNoLoc(EventTypes.SERVICE_SKIP, getClass(), "doJob", "Lock already acquired.");
            return false;
        }
        // Held until the finally block, covering listing, filtering, annotation and renames.
        EventUploadingTask.EVENT_FILES_LOCK.lock();

        boolean success;
        try {
            // filter out file being written to by active sensor puller
            Collection<File> filesToAnnotate = filterAndProcessInvalidFilesBeforeAnnotation(getFilesNeedingAnnotation());
            success = annotatorManager.annotate(filesToAnnotate);
        } finally {
            EventUploadingTask.EVENT_FILES_LOCK.unlock();
        }

        tracer.trace("Success: " + success);

        // Verification runs upload right away, or report failure.
        if (dataCollectionVerification) {
            triggerEventUploading(success);
        }

        // Both entry points record execution times under VisitAnnotatorGcmService.TAG.
        this.scheduledServiceManager.saveLastExecutionTime(VisitAnnotatorGcmService.TAG);
        if (success) {
            this.scheduledServiceManager.saveLastSuccessExecutionTime(VisitAnnotatorGcmService.TAG);
        }

        return success;
    }

    private Collection<File> getFilesNeedingAnnotation() {
        // get files to annotate
        Collection<File> files = eventItemFileDirectory.getFiles(EventItemFileTypes.TO_BE_ANNOTATED);

        // filter out files being written to
        return new FileUtil().getFilesExcept(files, getActiveSensorPullingFile());
    }

    @VisibleForTesting
    File getActiveSensorPullingFile() {
        // The static recorder is null when no puller is running.
        IRecordEventItems eventRecorder = VisitToTimedPullerService.regularEventDataRecorder;
        return eventRecorder != null ? eventRecorder.getActiveFile() : null;
    }

    // Files older than two days are marked as annotated without annotating and left out
    private Collection<File> filterAndProcessInvalidFilesBeforeAnnotation(Collection<File> files) {
        // Reentrant: the caller already holds this monitor or the lock.
        synchronized (EventUploadingTask.EVENT_FILES_LOCK) {
            List<File> filesToMarkAsAnnotatedAndNotFilterOut = new ArrayList<>();
            // Example: a file last modified 3 days ago is before this cutoff. It is renamed as
            // annotated without being annotated, and left out of the pass.
            long maxFileTimeMs = System.currentTimeMillis() - TimeConstants.DAY.numMs(2);

            boolean removeFiles = false;
            for (File file : files) {
                if (file.lastModified() < maxFileTimeMs) {
                    removeFiles = true;
                    filesToMarkAsAnnotatedAndNotFilterOut.add(file);
                }
            }

            if (removeFiles) {
                List<File> filteredFiles = new ArrayList<>();
                // The input collection is left unchanged; removals apply only to this copy.
                filteredFiles.addAll(files);

                for (File f : filesToMarkAsAnnotatedAndNotFilterOut) {
                    filteredFiles.remove(f);
                    annotatorManager.markFileAsAnnotated(f);
                }

                return filteredFiles;
            }

            return files;
        }
    }

    private void triggerEventUploading(boolean success) {
        if (success) {
            periodicServiceScheduler.triggerInstantEventUploading(true, false);
            dataCollectionVerification.showNotification("Uploading events...", true);
        } else {
            dataCollectionVerification.showNotification("Failed to annotate events", false);
            // Tracing is turned off after a failed verification run.
            Tracer.setEnabled(false);
        }
    }
}
