/*
 * doJob reads the stored visits of the last VISIT_DAYS days through VisitEventsManager and calls
 * identify once for each hour. identify keeps the visits whose stay takes in that hour, as takesIn
 * decides, finds the largest group of their positions and turns it into a PersonalizedPlace. Only
 * home is saved, through PersonalizedPlacesManager; work serves the trace and the verification
 * notification.
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.location.Location;
import android.os.Bundle;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitDetails;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEvent;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEventsManager;
import com.talvato.android.quinoa.lib.testing.PersonalizedPlacesIdentificationVerification;
import com.talvato.android.quinoa.lib.visit.VisitEventData;

import java.util.ArrayList;
import java.util.List;

/**
 * Identifies the user's home and work from the visits of the last days: home is the place with the
 * most visits that take in 3 a.m., work with the most that take in 2 p.m. (local time of each visit);
 * visits within the place radius of each other count as one place. A verification run
 * first fills the visit storage with fake visits at the home and work its extras give, and shows
 * what was identified.
 */
public class PersonalizedPlacesIdentifierTask {
    /**
     * The number of days of visits read, and the local hours of day that mark home and work.
     */
    static final int VISIT_DAYS = 7;
    static final int HOME_HOUR = 3;
    static final int WORK_HOUR = 14;

    private static final Tracer TRACER = new Tracer("PersonalizedPlacesIdentifierTask");

    private final QuinoaContext quinoaContext;

    public PersonalizedPlacesIdentifierTask(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    public void doJob(Bundle extras) {
        VisitEventsManager visitEventsManager = new VisitEventsManager(quinoaContext.getContext());
        PersonalizedPlacesIdentificationVerification verification = null;
        // The fake visits are stored before the read below, so they are identified like real ones;
        // null extras or a missing flag give a plain run.
        if (extras != null && extras.getBoolean("data_collection_verification_extra", false)) {
            verification = new PersonalizedPlacesIdentificationVerification(quinoaContext,
                    extras.getDouble(PersonalizedPlacesIdentificationVerification.EXTRA_HOME_LATITUDE),
                    extras.getDouble(PersonalizedPlacesIdentificationVerification.EXTRA_HOME_LONGITUDE),
                    extras.getDouble(PersonalizedPlacesIdentificationVerification.EXTRA_WORK_LATITUDE),
                    extras.getDouble(PersonalizedPlacesIdentificationVerification.EXTRA_WORK_LONGITUDE));
            verification.populateVisitEventsStorageWithFakeData(visitEventsManager);
        }

        List<VisitEvent> visits = visitEventsManager.getVisitEventsWithinNumberOfDays(VISIT_DAYS);
        PersonalizedPlace home = identify(visits, HOME_HOUR);
        PersonalizedPlace work = identify(visits, WORK_HOUR);
        TRACER.trace("Identified home " + home + " and work " + work + " from " + visits.size() + " visits");
        // Home is saved even when it is null, which happens when no visit with a position takes in
        // the home hour.
        new PersonalizedPlacesManager(quinoaContext).saveHomePlace(home);

        if (verification != null) {
            if (home != null && work != null) {
                verification.showPersonalizedPlacesInfoNotification(home, work);
            } else {
                verification.showNotification("Home or work not identified", false);
            }
        }
    }

    /** @return the place with the most visits that take in the given local hour, or null if there are none */
    private PersonalizedPlace identify(List<VisitEvent> visits, int hour) {
        List<Location> locations = new ArrayList<>();
        for (VisitEvent visit : visits) {
            VisitDetails details = visit.getDetails();
            // Visits missing a latitude or a longitude, or whose stay does not take in the hour,
            // are left out.
            if (details.getLatitude() != null && details.getLongitude() != null && takesIn(visit, hour)) {
                Location location = new Location("visit");
                location.setLatitude(details.getLatitude());
                location.setLongitude(details.getLongitude());
                locations.add(location);
            }
        }
        if (locations.isEmpty()) {
            return null;
        }
        // Each location in turn gathers every location within DEFAULT_RADIUS_M of it, itself
        // included, and the largest group wins; the strict test keeps the first of equal groups.
        // Example: if A and B lie within the radius of each other and C is far off, the groups are
        // [A, B], [A, B] and [C], so [A, B] is kept.
        List<Location> place = new ArrayList<>();
        for (Location candidate : locations) {
            List<Location> near = new ArrayList<>();
            for (Location location : locations) {
                if (location.distanceTo(candidate) <= PersonalizedPlacesManager.DEFAULT_RADIUS_M) {
                    near.add(location);
                }
            }
            if (near.size() > place.size()) {
                place = near;
            }
        }
        locations = place;
        // The centre is the mean position, with each term divided by the group size: latitudes 10
        // and 12 give 11.
        double latitude = 0;
        double longitude = 0;
        for (Location location : locations) {
            latitude += location.getLatitude() / locations.size();
            longitude += location.getLongitude() / locations.size();
        }
        PersonalizedPlace centre = new PersonalizedPlace(latitude, longitude, PersonalizedPlacesManager.DEFAULT_RADIUS_M);
        // The radius starts at DEFAULT_RADIUS_M and grows to reach the farthest member, so every
        // member of the group lies inside the place.
        float radius = PersonalizedPlacesManager.DEFAULT_RADIUS_M;
        for (Location location : locations) {
            radius = Math.max(radius, location.distanceTo(centre.getLocation()));
        }
        return new PersonalizedPlace(latitude, longitude, radius);
    }

    /**
     * Both times are shifted by the visit's GMT offset, so the day arithmetic runs on local clock
     * time; a missing or unparsable time gives false.
     */
    private boolean takesIn(VisitEvent visit, int hour) {
        try {
            long offset = TimeConstants.SECOND.numMs(visit.getSecondsFromGmt());
            long arrival = VisitEventData.VISIT_DATE_FORMAT.parse(visit.getDetails().getArrivalTime()).getTime() + offset;
            long departure = VisitEventData.VISIT_DATE_FORMAT.parse(visit.getDetails().getDepartureTime()).getTime() + offset;
            long day = TimeConstants.DAY.numMs();
            // next is the first time the hour occurs at or after arrival: the start of arrival's
            // day plus the hour, moved a day later if that falls before arrival. Example for hour
            // 3: arrival at 22:00 and departure at 07:00 the next day give next as 03:00 the next
            // day, which is not after departure, so the result is true; a departure at 02:00 gives
            // false.
            long next = arrival - arrival % day + TimeConstants.HOUR.numMs(hour);
            if (next < arrival) {
                next += day;
            }
            return next <= departure;
        } catch (Exception e) {
            return false;
        }
    }
}
