package com.talvato.android.quinoa.lib.visitannotator.demographic;

import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GenericEventData;
import com.talvato.android.quinoa.lib.visitannotator.AnnotationResult;
import com.talvato.android.quinoa.lib.visitannotator.AnnotationStatus;
import com.talvato.android.quinoa.lib.visitannotator.ParsedEventFileData;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotator;
import com.talvato.android.quinoa.lib.visitannotator.demographic.external.DemographicData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds the user's demographic data to a visit; skipped while the app has passed none.
 */
public class DemographicAnnotator implements VisitAnnotator {
    private final DemographicData demographicData;

    public DemographicAnnotator(DemographicData demographicData) {
        this.demographicData = demographicData;
    }

    @Override
    public EventTypes getAnnotationEventType() {
        return EventTypes.DEMOGRAPHIC;
    }

    @Override
    public AnnotationResult annotate(ParsedEventFileData parsedEventFileData) {
        if (demographicData == null || (demographicData.getGender() == null && demographicData.getBirthYear() == 0)) {
            return new AnnotationResult(AnnotationStatus.SKIP);
        }
        Map<String, String> values = new HashMap<>();
        values.put("gender", demographicData.getGender());
        values.put("birth_year", String.valueOf(demographicData.getBirthYear()));
        return new AnnotationResult(AnnotationStatus.SUCCESS, new GenericEventData(new Date(), EventTypes.DEMOGRAPHIC, values));
    }
}
