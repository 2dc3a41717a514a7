package com.talvato.android.quinoa.lib.visitannotator.geocode;

import android.location.Address;
import android.location.Geocoder;

import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.events.GenericEventData;
import com.talvato.android.quinoa.lib.visitannotator.AnnotationResult;
import com.talvato.android.quinoa.lib.visitannotator.AnnotationStatus;
import com.talvato.android.quinoa.lib.visitannotator.EventFromFile;
import com.talvato.android.quinoa.lib.visitannotator.ParsedEventFileData;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotator;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds the address of a visit's first located event; skipped when no event has a location or no
 * address is found.
 */
public class ReverseGeocodedAnnotator implements VisitAnnotator {
    private final Geocoder geocoder;

    public ReverseGeocodedAnnotator(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    @Override
    public EventTypes getAnnotationEventType() {
        return EventTypes.REVERSE_GEOCODE;
    }

    @Override
    public AnnotationResult annotate(ParsedEventFileData parsedEventFileData) {
        for (EventFromFile event : parsedEventFileData.getEvents()) {
            if (event.getDetails() != null && event.getDetails().hasLocationData()) {
                try {
                    List<Address> addresses = geocoder.getFromLocation(event.getDetails().getLatitude(), event.getDetails().getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return new AnnotationResult(AnnotationStatus.SKIP);
                    }
                    Address address = addresses.get(0);
                    Map<String, String> values = new HashMap<>();
                    values.put("country_code", address.getCountryCode());
                    values.put("admin_area", address.getAdminArea());
                    values.put("locality", address.getLocality());
                    values.put("postal_code", address.getPostalCode());
                    return new AnnotationResult(AnnotationStatus.SUCCESS, new GenericEventData(new Date(), EventTypes.REVERSE_GEOCODE, values));
                } catch (IOException e) {
                    return new AnnotationResult(AnnotationStatus.FAILURE);
                }
            }
        }
        return new AnnotationResult(AnnotationStatus.SKIP);
    }
}
