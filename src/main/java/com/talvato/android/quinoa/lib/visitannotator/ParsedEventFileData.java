/*
 * Result of parsing one event file: the parsed events plus the visit id and correlation ids taken
 * from them. Equality and hashing cover all four values.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import java.util.List;

public class ParsedEventFileData {

    /**
     * Holds the list passed in by the caller; nothing here copies it.
     */
    private List<EventFromFile> events;
    private int visitId;
    private String correlationId;
    private String parentCorrelationId;

    /**
     * visitId is 0 and the ids are null when no event carried a details block.
     */
    public ParsedEventFileData(List<EventFromFile> events, int visitId, String correlationId, String parentCorrelationId) {
        this.events = events;
        this.visitId = visitId;
        this.correlationId = correlationId;
        this.parentCorrelationId = parentCorrelationId;
    }

    public List<EventFromFile> getEvents() {
        return events;
    }

    public int getVisitId() {
        return visitId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getParentCorrelationId() {
        return parentCorrelationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            ParsedEventFileData that = (ParsedEventFileData) o;

            if (visitId != that.visitId) {
                return false;
            } else if (events != null ? !events.equals(that.events) : that.events != null) {
                return false;
            } else if (correlationId != null ? !correlationId.equals(that.correlationId) : that.correlationId != null) {
                return false;
            }
            return parentCorrelationId != null ? parentCorrelationId.equals(that.parentCorrelationId) : that.parentCorrelationId == null;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal results always hash alike.
        int result = events != null ? events.hashCode() : 0;
        result = 31 * result + visitId;
        result = 31 * result + (correlationId != null ? correlationId.hashCode() : 0);
        result = 31 * result + (parentCorrelationId != null ? parentCorrelationId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ParsedEventFileData{" +
                "events=" + events +
                ", visitId=" + visitId +
                ", correlationId='" + correlationId + '\'' +
                ", parentCorrelationId='" + parentCorrelationId + '\'' +
                '}';
    }
}
