package com.talvato.android.quinoa.lib.testing;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.jobs.PeriodicServiceSchedulerBuilder;
import com.talvato.android.quinoa.lib.notifications.NotificationHelper;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlace;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitDetails;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEvent;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEventsManager;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;
import com.talvato.android.quinoa.lib.visit.DetectType;
import com.talvato.android.quinoa.lib.visit.VisitEventData;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * This class provides functionality that is needed to test Personalized Places Identification feature.
 *
 */
public class PersonalizedPlacesIdentificationVerification extends TestingFeature {
    public static final String EXTRA_HOME_LATITUDE = "extra_home_latitude";
    public static final String EXTRA_HOME_LONGITUDE = "extra_home_longitude";
    public static final String EXTRA_WORK_LATITUDE = "extra_work_latitude";
    public static final String EXTRA_WORK_LONGITUDE = "extra_work_longitude";

    /**
     * Same id as SurveyNotificationTesting on the same channel, so a notification from one feature
     * replaces the other's.
     */
    private static final int NOTIFICATION_ID = 889;

    /**
     * Home visits run from 23:00 to 11:00 the next day, and work visits from 12:00 to 22:00 the
     * same day, all in UTC.
     */
    static final int POPULATION_NUM_DAYS = 6;
    static final int HOME_ARRIVAL_HOUR = 23;
    static final int HOME_DEPARTURE_HOUR = 11;
    static final int WORK_ARRIVAL_HOUR = 12;
    static final int WORK_DEPARTURE_HOUR = 22;

    private final QuinoaContext quinoaContext;
    private double homeLatitude;
    private double homeLongitude;
    private double workLatitude;
    private double workLongitude;

    public PersonalizedPlacesIdentificationVerification(QuinoaContext quinoaContext, double homeLatitude, double homeLongitude,
                                                        double workLatitude, double workLongitude, TestingConstraint... testingConstraints) {
        super(testingConstraints);
        this.quinoaContext = quinoaContext;
        this.homeLatitude = homeLatitude;
        this.homeLongitude = homeLongitude;
        this.workLatitude = workLatitude;
        this.workLongitude = workLongitude;
    }

    @Override
    protected void proceed() {
        triggerInstantPersonalizedPlacesIdentification();
    }

    /**
     * Populates the given {@link VisitEventsManager} with fake visit events, alternating between
     * home and work events. Start and end times are based on fixed arrival and departure hours.
     *
     * @param manager VisitEventsManager to populate visit events for
     */
    public void populateVisitEventsStorageWithFakeData(VisitEventsManager manager) {
        // remove any existing visit events
        manager.removeAllVisitEvents();

        // determine whether there are any home or work events to create
        boolean hasValidHome = homeLatitude != 0 && homeLongitude != 0;
        // A coordinate of exactly 0.0 on either axis marks the place as absent, matching the "0.0
        // if none" contract in Sense360Triggers. A real place on the equator or the prime meridian
        // is therefore skipped.
        boolean hasValidWork = workLatitude != 0 && workLongitude != 0;

        // decrement the current date by x days and create the visit events for the specified number of days
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Home iterations move the calendar forward a day. With both places valid and
        // D as today: home D-7 23:00 to D-6 11:00, work D-6 12:00–22:00, home D-6 to D-5, work
        // D-5, home D-5 to D-4, work D-4. Without a valid home, each work event moves the calendar
        // forward a day itself, so work events land on D-6, D-5 and D-4. Milliseconds are not zeroed.
        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        for (int i = 0; i < POPULATION_NUM_DAYS; i++) {
            // determine if it's time to create a home or work event
            boolean createHomeEvent = i % 2 == 0;
            if (createHomeEvent && hasValidHome) {
                // create a home event, starting at x hour of today and ending at y hour of tomorrow
                calendar.set(Calendar.HOUR_OF_DAY, HOME_ARRIVAL_HOUR);
                String arrivalTime = VisitEventData.VISIT_DATE_FORMAT.format(calendar.getTime());
                calendar.add(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, HOME_DEPARTURE_HOUR);
                String departureTime = VisitEventData.VISIT_DATE_FORMAT.format(calendar.getTime());
                // The event timestamp is the departure instant, because the calendar already holds
                // the departure hour here. The work branch does the same.
                manager.addVisitEvent(generateVisitEvent(true, calendar.getTimeInMillis(), arrivalTime, departureTime));
            } else if (!createHomeEvent && hasValidWork) {
                // create a work event, starting at x hour of today and ending at y hour of today
                if (!hasValidHome) {
                    calendar.add(Calendar.DATE, 1);
                }
                calendar.set(Calendar.HOUR_OF_DAY, WORK_ARRIVAL_HOUR);
                String arrivalTime = VisitEventData.VISIT_DATE_FORMAT.format(calendar.getTime());
                calendar.set(Calendar.HOUR_OF_DAY, WORK_DEPARTURE_HOUR);
                String departureTime = VisitEventData.VISIT_DATE_FORMAT.format(calendar.getTime());
                manager.addVisitEvent(generateVisitEvent(false, calendar.getTimeInMillis(), arrivalTime, departureTime));
            }
        }
    }

    /**
     * Shows a notification with the details of given {@link PersonalizedPlace}s
     *
     * @param homePlace home place
     * @param workPlace work place
     */
    public void showPersonalizedPlacesInfoNotification(PersonalizedPlace homePlace, PersonalizedPlace workPlace) {
        // Both places must be non-null, since their getters are called unconditionally.
        String homePlaceInfo = "Home: " + homePlace.getLatitude() + ", " + homePlace.getLongitude() + ", " + homePlace.getRadius();
        String workPlaceInfo = "Work: " + workPlace.getLatitude() + ", " + workPlace.getLongitude() + ", " + workPlace.getRadius();
        showNotification(homePlaceInfo + "; " + workPlaceInfo + ";", false);
    }

    public void showNotification(String message, boolean shouldBeAutoCancelled) {
        NotificationHelper.showNotification(quinoaContext, NOTIFICATION_ID, "Home/Work detection verification",
                message, shouldBeAutoCancelled, Sense360Testing.TESTING_NOTIFY_CHANNEL_ID);
    }


    /**
     * Builds a new scheduler on each call; none is kept on the instance.
     */
    private static PeriodicServiceScheduler createPeriodicServiceScheduler(QuinoaContext quinoaContext) {
        return PeriodicServiceSchedulerBuilder.build(quinoaContext);
    }

    /**
     * The event id and session id are fresh random UUIDs, so repeated calls never produce the same
     * event. Coordinates come from the home or work fields chosen by isHome.
     */
    private VisitEvent generateVisitEvent(boolean isHome, long timeMillis, String startTime, String endTime) {
        String eventId = UUID.randomUUID().toString();
        Double lat = isHome ? homeLatitude : workLatitude;
        Double lng = isHome ? homeLongitude : workLongitude;
        String placeType = String.valueOf(16);
        String sessionId = UUID.randomUUID().toString();
        String detectType = DetectType.LOCATION.description();

        // create a VisitDetails object, supplying fake data as needed
        VisitDetails visitDetails = new VisitDetails(
                lat,
                lng,
                placeType,
                "Departure",
                startTime,
                endTime,
                sessionId,
                detectType,
                "",
                ""
        );

        // create and return the visit event
        return new VisitEvent(
                eventId,
                14,
                timeMillis,
                0L,
                visitDetails
        );
    }

    /**
     * Coordinates are forwarded unchanged, including any 0.0 values that stand for an absent
     * place.
     */
    private void triggerInstantPersonalizedPlacesIdentification() {
        PeriodicServiceScheduler scheduler = createPeriodicServiceScheduler(quinoaContext);
        scheduler.triggerInstantPersonalizedPlacesIdentification(false,
                true,
                homeLatitude,
                homeLongitude,
                workLatitude,
                workLongitude);
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    public double getWorkLatitude() {
        return workLatitude;
    }

    public double getWorkLongitude() {
        return workLongitude;
    }
}
