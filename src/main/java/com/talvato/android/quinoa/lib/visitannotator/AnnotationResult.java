/*
 * Pairs an annotation status with the event item it produced. The one-argument constructor is for
 * statuses without an item and rejects SUCCESS, which must always carry an item. Equality and
 * hashing cover both the status and the item.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import android.support.annotation.NonNull;

import com.talvato.android.quinoa.lib.components.BaseEventData;

public class AnnotationResult {

    private AnnotationStatus annotationStatus;
    private BaseEventData eventItem;

    /**
     * The item stays null here, which is why SUCCESS is refused.
     */
    public AnnotationResult(AnnotationStatus annotationStatus) {
        if (annotationStatus == AnnotationStatus.SUCCESS) {
            throw new IllegalStateException("Cannot build AnnotationResult with SUCCESS status and null event item");
        }
        this.annotationStatus = annotationStatus;
    }

    /**
     * The status is not checked here, so any status may carry an item.
     */
    public AnnotationResult(AnnotationStatus annotationStatus, @NonNull BaseEventData eventItem) {
        this.annotationStatus = annotationStatus;
        this.eventItem = eventItem;
    }

    public AnnotationStatus getAnnotationStatus() {
        return annotationStatus;
    }

    public BaseEventData getEventItem() {
        return eventItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            AnnotationResult that = (AnnotationResult) o;
            if (annotationStatus != that.annotationStatus) {
                return false;
            } else {
                // Enum statuses are compared by identity; items are compared with equals, and two
                // null items count as equal.
                return eventItem != null ? eventItem.equals(that.eventItem) : that.eventItem == null;
            }
        }
    }

    @Override
    public int hashCode() {
        // A null status or item contributes 0, matching the null handling in equals.
        int result = annotationStatus != null ? annotationStatus.hashCode() : 0;
        result = 31 * result + (eventItem != null ? eventItem.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AnnotationResult{" +
                "annotationStatus=" + annotationStatus +
                ", eventItem=" + eventItem +
                '}';
    }
}
