package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.events.IManageEventItemFiles;

import java.io.File;

/**
 * The current event file of one visit, kept by its parent correlation id, id and type.
 */
public class EventItemFileManagerVisit implements IManageEventItemFiles {
    private final VisitEventsInfoKeeper visitEventsInfoKeeper;
    private final String visitKey;

    public EventItemFileManagerVisit(VisitEventsInfoKeeper visitEventsInfoKeeper, String parentCorrelationId, long visitId, VisitType visitType) {
        this.visitEventsInfoKeeper = visitEventsInfoKeeper;
        this.visitKey = parentCorrelationId + "_" + visitId + "_" + visitType;
    }

    @Override
    public File getCurrentFile() {
        String fileName = getCurrentFileName();
        if (fileName == null) {
            return null;
        }
        File file = new File(fileName);
        if (file.exists()) {
            return file;
        }
        resetFileName();
        return null;
    }

    @Override
    public String getCurrentFileName() {
        return visitEventsInfoKeeper.getFileName(visitKey);
    }

    @Override
    public void saveCurrentFileName(String fileName) {
        visitEventsInfoKeeper.saveFileName(visitKey, fileName);
    }

    @Override
    public void resetFileName() {
        visitEventsInfoKeeper.removeFileName(visitKey);
    }
}
