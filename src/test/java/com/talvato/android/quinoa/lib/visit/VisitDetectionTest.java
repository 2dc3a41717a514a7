/*
 * Drives the visit detection pipeline under Robolectric, from scheduled location pulls through
 * stored visit events, sensor recording, home place identification and the region check. setUp
 * starts the SDK with its permissions and puts a downloaded sensor config into the config provider
 * by reflection. It then drains the main looper and clears the recorded service starts and the
 * stored visit events, so each test sees only what it causes. The helpers build fixes a given
 * number of metres north of one point and run a pending pull job by hand with one fix. They also
 * fire the sensor shutoff alarm and poll the regular event directory for the visit's data file.
 * Most tests check results through the visit events table, the pending jobs' extras, the recorded
 * service starts and the scheduled alarms.
 */
package com.talvato.android.quinoa.lib.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaTestSupport;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.Sense360;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatus;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.events.EventItemTypes;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.LocationForPersonalizedPlaceChecker;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlace;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesIdentifierTask;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEvent;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEventsManager;
import com.talvato.android.quinoa.lib.visit.foregroundservice.ForegroundServiceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Locations fed through Robolectric's LocationManager reach the visit detector as the SDK pulls them. */
@RunWith(RobolectricTestRunner.class)
public class VisitDetectionTest {
    /**
     * Fixed base point; location() moves only the latitude away from it, so every fix a test
     * builds lies due north of here.
     */
    private static final double LAT = 40.7128, LNG = -74.0060;
    /**
     * Base wall-clock time in ms; the tests step it by 300_000 (five minutes), which the processor
     * accepts, while a step of 10_000 is refused as too fast in
     * refusedLocationsGiveTheirResultAndNoVisit.
     */
    private static final long T0 = 1_700_000_000_000L;

    private Application app;
    private QuinoaContext quinoaContext;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = QuinoaTestSupport.freshApp();
        quinoaContext = new QuinoaContext(app);
        QuinoaTestSupport.grantStartPermissions(app);
        // Every test relies on this start returning 0; locationOutsideTheRegionStopsTheSdk expects
        // 12 from a later start once the SDK has been shut off.
        assertEquals(0, Sense360.start(app, false));
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The sections added here pick the sensors that run after a visit: battery events, wifi
        // and the barometer, each with an empty parameter map.
        SensorConfigSettings settings = new SensorConfigSettings(7, "test");
        settings.addSensorSection(SensorComponentTypes.BATTERY_EVENT, Collections.emptyMap());
        settings.addSensorSection(SensorComponentTypes.WIFI, Collections.emptyMap());
        // the barometer needs its interval; without it the others still run
        settings.addSensorSection(SensorComponentTypes.BAROMETER, Collections.emptyMap());
        // Setting the provider's cached result by reflection makes the config count as downloaded
        // with these settings, so no network request is needed.
        ReflectionHelpers.setField(ConfigProvider.INSTANCE, "configSettingsStatusResult",
                new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_SUCCESS, settings));
        // Runs the main-looper work that start queued, so the service starts it records land
        // before the clear on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after idling, so nextStarted in the tests only finds starts the test itself
        // caused.
        shadowOf(app).clearStartedServices();
        // the visit events table outlives a test's application
        new VisitEventsManager(app).removeAllVisitEvents();
    }

    @After
    public void tearDown() throws Exception {
        QuinoaTestSupport.finish();
    }

    /**
     * Turns a northward offset into latitude at about 111,000 m per degree; 50 m adds 50 / 111000,
     * about 0.00045 degrees. The time argument sets only the wall-clock time.
     */
    private Location location(double metresNorth, long time, float accuracy) {
        // Uses the fused provider when the LocationManager lists it, and GPS otherwise.
        Location location = new Location(locationManager.getAllProviders().contains(LocationManager.FUSED_PROVIDER)
                ? LocationManager.FUSED_PROVIDER : LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT + metresNorth / 111_000d);
        location.setLongitude(LNG);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Elapsed realtime comes from the current clock whatever wall-clock time the fix carries.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Runs the pending pull job of that service as the job scheduler would, and feeds it one location. */
    private VisitLocationPullJobService pull(Class<? extends VisitLocationPullJobService> service, Location location) throws Exception {
        // Pending jobs are keyed by the service's class name; the job's extras carry the visit
        // type that the pull is looking for.
        JobInfo job = QuinoaTestSupport.pendingJobs(app).get(service.getName());
        assertNotNull(service.getSimpleName() + " scheduled", job);
        VisitLocationPullJobService jobService = Robolectric.setupService(service);
        // JobParameters has no public constructor, so reflection calls it with the pending job's
        // id and extras and null, 0 or false for everything else. The parameter list must match
        // the constructor of the Android level Robolectric runs, or the call fails.
        jobService.doWork(ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(android.net.Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null)));
        // The handler thread that doWork started is read before the fix is sent, so the join below
        // can wait on it.
        HandlerThread thread = ReflectionHelpers.getField(jobService, "handlerThread");
        shadowOf(locationManager).simulateLocation(location);
        // an accepted location stops the updates, which ends the job's location thread
        thread.join(10_000);
        // If the thread is still alive after the 10 s join, the job never accepted the fix.
        assertFalse("location taken in", thread.isAlive());
        // Runs the main-looper work posted once the location was handled, such as visit storage
        // and the next job scheduling.
        shadowOf(Looper.getMainLooper()).idle();
        return jobService;
    }

    /** The service handles its starts on its own looper. */
    private static <T extends android.app.Service> ServiceController<T> idle(ServiceController<T> controller) {
        // Start commands run on the service's own looper, read here by reflection; idling the main
        // looper would leave them pending. The controller is returned so calls can be chained.
        Looper looper = ReflectionHelpers.getField(controller.get(), "serviceLooper");
        shadowOf(looper).idle();
        return controller;
    }

    /** Fires the alarm that ends the post-visit sensors. */
    private void endSensorPulling() {
        // Searches every scheduled alarm for the shutoff tag and keeps the last match. It asserts
        // that one is armed, fires it, then idles the main looper so the shutoff's handlers run.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm shutoff = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (JobSchedulerSensorPullingController.ALARM_TAG.equals(alarm.getTag())) {
                shutoff = alarm;
            }
        }
        assertNotNull("sensor shutoff armed", shutoff);
        alarms.fireAlarm(shutoff);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the recorded started-service queue until a start for the given class turns up. Starts
     * for other services are consumed on the way and no later call can see them; returns null when
     * none match.
     */
    private Intent nextStarted(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, for a single "vedf_" file in the regular event
     * directory that holds every fragment given. Zero files or more than one count as empty text,
     * and the error names the directory's files and the last text read.
     */
    private String waitForVisitFile(String... contents) throws Exception {
        File dir = quinoaContext.getEventDirectory(EventItemTypes.REGULAR);
        String text = "";
        for (int i = 0; i < 200; i++) {
            File[] files = dir.listFiles((d, name) -> name.startsWith("vedf_"));
            text = files == null || files.length != 1 ? "" : new String(Files.readAllBytes(files[0].toPath()));
            boolean all = true;
            for (String content : contents) {
                all &= text.contains(content);
            }
            if (all) {
                return text;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("visit file " + java.util.Arrays.toString(dir.list()) + ": " + text);
    }

    @Test
    public void stayingThenLeavingMakesAnArrivalAndADepartureWithTheirVisitEventAndSensors() throws Exception {
        // Starting the detector schedules the travel pull job that the first two pulls below run.
        VisitDetectorBuilder.build(quinoaContext).start();

        pull(TravelLocationPullJobService.class, location(0, T0, 20));
        assertTrue("one location is no arrival", new VisitEventsManager(app).getAllVisitEvents().isEmpty());
        // A second fix 50 m from the first and five minutes later completes an arrival.
        VisitLocationPullJobService job = pull(TravelLocationPullJobService.class, location(50, T0 + 300_000, 20));

        List<VisitEvent> events = new VisitEventsManager(app).getRealVisitEvents();
        assertEquals(1, events.size());
        assertEquals("Arrival", events.get(0).getDetails().getType());
        assertNull(events.get(0).getDetails().getDepartureTime());
        assertEquals("now watching for a departure", VisitType.DEPARTURE.name(), QuinoaTestSupport.pendingJobs(app)
                .get(StationaryLocationPullJobService.class.getName()).getExtras().getString(VisitUtils.EXTRA_REGISTER_VISIT_TYPE));

        // the arrival's sensors run within its job, into the visit's file after the visit event, and then end the job
        assertNull(nextStarted(TravelAndArrivalForegroundService.class));
        // The job stays unfinished while the arrival's sensors are recording.
        assertFalse(shadowOf(job).getIsJobFinished());
        // A low-battery broadcast and an empty wifi scan give the battery and wifi sensors
        // something to record.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new java.util.ArrayList<>());
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Firing the shutoff stops the sensors and finishes the job that ran them.
        endSensorPulling();
        assertTrue(shadowOf(job).getIsJobFinished());
        // The file must hold the visit event (event_type 7, type Arrival), the battery reading and
        // an event_type 6 entry.
        String file = waitForVisitFile("\"event_type\":7", "\"type\":\"Arrival\"", "\"battery_event\":\"action_battery_low\"",
                "\"event_type\":6");
        // The visit event is written ahead of the sensor data.
        assertTrue(file.indexOf("\"event_type\":7") < file.indexOf("battery_event"));

        // A fix 1000 m away, 20 minutes after T0, taken by the stationary job, is the departure.
        pull(StationaryLocationPullJobService.class, location(1000, T0 + 1_200_000, 20));
        events = new VisitEventsManager(app).getRealVisitEvents();
        assertEquals("the departure completes the same visit event", 1, events.size());
        assertEquals("Departure", events.get(0).getDetails().getType());
        assertNotNull(events.get(0).getDetails().getDepartureTime());
        assertEquals("now watching for an arrival", VisitType.ARRIVAL.name(), QuinoaTestSupport.pendingJobs(app)
                .get(TravelLocationPullJobService.class.getName()).getExtras().getString(VisitUtils.EXTRA_REGISTER_VISIT_TYPE));
        // The departure arms its own sensor shutoff; endSensorPulling asserts that it is there
        // before firing it.
        endSensorPulling();
    }

    @Test
    public void belowAndroid8AnArrivalRecordsItsVisitEventAndSensorsUntilTheShutoffAlarm() throws Exception {
        // SDK_INT is a static final field, so reflection overwrites it to take the pre-Android-8
        // path; the finally block restores it so later tests see the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            // Here the processor is driven directly, with no pull job around it.
            VisitLocationProcessor processor = Robolectric.setupService(VisitLocationIntentService.class).getLocationProcessor();
            processor.processLocation(new VisitLocationUpdate(location(0, T0, 20), null), DetectType.LOCATION.name(), VisitType.ARRIVAL.name());
            assertEquals(VisitLocationUpdateResult.TRIGGERED_VISIT, processor.processLocation(new VisitLocationUpdate(
                    location(50, T0 + 300_000, 20), null), DetectType.LOCATION.name(), VisitType.ARRIVAL.name()));

            // The arrival starts the timed puller service; a controller built from that recorded
            // intent runs its first start with id 1.
            ServiceController<VisitToTimedPullerService> puller = Robolectric.buildService(VisitToTimedPullerService.class,
                    nextStarted(VisitToTimedPullerService.class)).create().startCommand(0, 1);
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
            shadowOf(Looper.getMainLooper()).idle();
            // The recorder field is set while the sensors are recording.
            assertNotNull("its file is left out of annotation", VisitToTimedPullerService.regularEventDataRecorder);

            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // Fires only the alarms whose PendingIntent targets the puller service; alarms without
            // an operation are skipped by the null check.
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                        .equals(VisitToTimedPullerService.class.getName())) {
                    alarms.fireAlarm(alarm);
                }
            }
            // The fired alarm records a second start of the puller; running it makes the service
            // stop itself and clear its recorder.
            puller.withIntent(nextStarted(VisitToTimedPullerService.class)).startCommand(0, 2);
            assertTrue(shadowOf(puller.get()).isStoppedBySelf());
            assertNull(VisitToTimedPullerService.regularEventDataRecorder);
            // A battery broadcast sent after the stop must not reach the file.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
            shadowOf(Looper.getMainLooper()).idle();
            String file = waitForVisitFile("\"event_type\":7", "\"type\":\"Arrival\"", "\"battery_event\":\"action_battery_low\"");
            assertFalse("the sensors stopped", file.contains("action_battery_okay"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void threeDaysOfVisitsWithANightAwaySaveTheRealHomeWithinItsRadius() {
        // The detector is fed updates directly, with no jobs or services in between.
        VisitDetector detector = VisitDetectorBuilder.build(quinoaContext);
        // The first night is three days back at 22:00, so all three stays fall before the
        // identifier task runs.
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DATE, -3);
        night.set(Calendar.HOUR_OF_DAY, 22);
        double home = 100; // off the obfuscation grid
        // Nights at home, then one 85 km north, then home again, so the place seen on two nights
        // is the one saved as home.
        for (double metresNorth : new double[] {home, home + 85_000, home}) {
            long time = night.getTimeInMillis();
            // Each night a first fix and one 50 m on five minutes later make an arrival.
            detector.locationUpdate(new VisitLocationUpdate(location(metresNorth, time, 20), null));
            detector.locationUpdate(new VisitLocationUpdate(location(metresNorth + 50, time + 300_000, 20), null));
            // leaving at 7 a.m.
            detector.locationUpdate(new VisitLocationUpdate(location(metresNorth + 2_000, time + 32_400_000, 20), null));
            night.add(Calendar.DATE, 1);
        }

        // Runs the identifier task in the test thread, with null job parameters.
        new PersonalizedPlacesIdentifierTask(quinoaContext).doJob(null);
        PersonalizedPlace saved = new PersonalizedPlacesManager(quinoaContext).loadHomePlace();
        assertTrue(new LocationForPersonalizedPlaceChecker().isAtPlace(location(home, T0, 20), saved));
        // The saved home has a radius of exactly 100 m, and the home fix lies within it.
        assertEquals(100f, saved.getRadius(), 0f);
    }

    @Test
    public void aRepeatedLocationRequestDeliversEachFixOnceAndNoneAfterRemovalOrExpiry() throws Exception {
        // The same request is handled twice, yet one fix must start the intent service only once.
        VisitLocationAlarmIntentService alarm = Robolectric.setupService(VisitLocationAlarmIntentService.class);
        Intent pull = VisitLocationAlarmIntentService.toIntent(quinoaContext,
                new VisitLocationRequest(300_000, 30_000, 1_000, DetectType.LOCATION, VisitType.ARRIVAL));
        alarm.handleIntent(pull);
        alarm.handleIntent(pull);
        shadowOf(locationManager).simulateLocation(location(0, T0, 20));
        shadowOf(Looper.getMainLooper()).idle();
        Intent delivered = nextStarted(VisitLocationIntentService.class);
        assertNotNull(delivered);
        assertNull("each fix once", nextStarted(VisitLocationIntentService.class));

        // the service takes the location in and removes its request
        Robolectric.setupService(VisitLocationIntentService.class).handleIntent(delivered);
        // Five seconds of idle time let the removal of the request run before the next fix
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        shadowOf(locationManager).simulateLocation(location(10, T0 + 5_000, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("none after removal", nextStarted(VisitLocationIntentService.class));

        // A new registration of the same request is left alone for 30 s of idle time, after which
        // no fix reaches the service.
        alarm.handleIntent(pull);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        shadowOf(locationManager).simulateLocation(location(20, T0 + 35_000, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("none after expiry", nextStarted(VisitLocationIntentService.class));
    }

    @Test
    public void locationOutsideTheRegionStopsTheSdk() throws Exception {
        // Registers a location request so that the simulated fix below is delivered to the intent
        // service.
        Robolectric.setupService(VisitLocationAlarmIntentService.class).handleIntent(VisitLocationAlarmIntentService.toIntent(quinoaContext,
                new VisitLocationRequest(300_000, 30_000, 1_000, DetectType.LOCATION, VisitType.ARRIVAL)));
        // Starts from a normal fix and then replaces its coordinates with a point outside the
        // region.
        Location paris = location(0, T0, 20);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        shadowOf(locationManager).simulateLocation(paris);
        shadowOf(Looper.getMainLooper()).idle();

        Intent delivered = nextStarted(VisitLocationIntentService.class);
        assertNotNull("the location stand-in delivers to the PendingIntent", delivered);
        VisitLocationIntentService service = Robolectric.setupService(VisitLocationIntentService.class);
        service.handleIntent(delivered);

        // Handling a fix outside the region starts the bad-area service.
        Intent badArea = nextStarted(com.talvato.android.quinoa.lib.BadAreaIntentService.class);
        assertNotNull(badArea);
        Robolectric.buildService(com.talvato.android.quinoa.lib.BadAreaIntentService.class, badArea).create().startCommand(0, 1);
        SdkManager sdkManager = new SdkManager(quinoaContext);
        // Polls up to 200 times at 50 ms until the SDK reports stopped, idling the main looper
        // each time so the stop can run.
        for (int i = 0; i < 200 && sdkManager.isSdkStarted(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(sdkManager.isSdkStarted());
        // A start made after the shutoff returns 12 instead of 0.
        assertEquals("inside the shutoff days", 12, Sense360.start(app, false));
    }

    @Test
    public void theRegionCheckKeepsBorderCitiesOnTheirSide() {
        // Each array holds latitude and longitude pairs, so the loop steps by 2.
        VisitLocationProcessor processor = Robolectric.setupService(VisitLocationIntentService.class).getLocationProcessor();
        // Toronto, Montreal, Vancouver, Monterrey, Nassau
        double[] abroad = {43.6532, -79.3832, 45.5017, -73.5673, 49.2827, -123.1207, 25.6866, -100.3161, 25.0443, -77.3504};
        // Seattle, Detroit, Buffalo, El Paso, Brownsville, Miami, Anchorage, Honolulu, San Juan
        double[] home = {47.6062, -122.3321, 42.3314, -83.0458, 42.8864, -78.8784, 31.7619, -106.4850, 25.9017, -97.4975,
                25.7617, -80.1918, 61.2181, -149.9003, 21.3069, -157.8583, 18.4655, -66.1057};
        for (double[] cities : new double[][] {abroad, home}) {
            for (int i = 0; i < cities.length; i += 2) {
                // Fix times step by 600_000 ms per city within each array, since i rises by 2 each
                // time.
                Location location = location(0, T0 + i * 300_000L, 20);
                location.setLatitude(cities[i]);
                location.setLongitude(cities[i + 1]);
                // Compares the arrays by reference: only cities in the abroad array may get
                // BAD_AREA, and the message names the failing coordinates.
                assertEquals(cities[i] + "," + cities[i + 1], cities == abroad, VisitLocationUpdateResult.BAD_AREA == processor
                        .processLocation(new VisitLocationUpdate(location, null), DetectType.LOCATION.name(), VisitType.ARRIVAL.name()));
            }
        }
    }

    @Test
    public void refusedLocationsGiveTheirResultAndNoVisit() {
        VisitLocationProcessor processor = Robolectric.setupService(VisitLocationIntentService.class).getLocationProcessor();
        String location = DetectType.LOCATION.name(), arrival = VisitType.ARRIVAL.name();

        // The first fix is accepted, but one fix alone is no visit.
        assertEquals(VisitLocationUpdateResult.NO_VISIT_CHANGE,
                processor.processLocation(new VisitLocationUpdate(location(0, T0, 20), null), location, arrival));
        // Ten seconds after the accepted fix is too soon.
        assertEquals(VisitLocationUpdateResult.TOO_FAST_UPDATE,
                processor.processLocation(new VisitLocationUpdate(location(10, T0 + 10_000, 20), null), location, arrival));
        // An accuracy of 500 m is refused at the arrival check.
        assertEquals(VisitLocationUpdateResult.BAD_ACCURACY,
                processor.processLocation(new VisitLocationUpdate(location(10, T0 + 300_000, 500), null), location, arrival));
        // A visit type that names no VisitType constant gives INVALID_DETAILS.
        assertEquals(VisitLocationUpdateResult.INVALID_DETAILS,
                processor.processLocation(new VisitLocationUpdate(location(10, T0 + 300_000, 20), null), location, "nowhere"));
        // None of the refused locations stored a visit event.
        assertTrue(new VisitEventsManager(app).getAllVisitEvents().isEmpty());

        // a location an hour after the last one starts over, so it makes no arrival at the same place
        assertEquals(VisitLocationUpdateResult.NO_VISIT_CHANGE,
                processor.processLocation(new VisitLocationUpdate(location(10, T0 + 3_700_000, 20), null), location, arrival));
        // This fix is 100 s after the last one, far more than the 10 s that counted as too fast.
        assertEquals("arrival", VisitLocationUpdateResult.TRIGGERED_VISIT,
                processor.processLocation(new VisitLocationUpdate(location(20, T0 + 3_800_000, 20), null), location, arrival));
        // at a place, a location farther than the departure radius is a departure even when inaccurate
        assertEquals("departure", VisitLocationUpdateResult.TRIGGERED_VISIT,
                processor.processLocation(new VisitLocationUpdate(location(5000, T0 + 3_900_000, 500), null), location,
                        VisitType.DEPARTURE.name()));
    }

    @Test
    public void foregroundServiceStartsOnDepartWithItsNotificationAndStopsWhenDone() throws Exception {
        // The foreground service is switched on and given the title and text that its notification
        // must show.
        Sense360.updateForegroundService(app, new ForegroundServiceConfig(true, false, "Quinoa title", "Quinoa text"));
        VisitDetectorBuilder.build(quinoaContext).start();

        // Starting the detector sends DEPART_ACTION to the foreground service.
        Intent depart = nextStarted(TravelAndArrivalForegroundService.class);
        assertEquals(TravelAndArrivalForegroundService.DEPART_ACTION, depart.getAction());
        ServiceController<TravelAndArrivalForegroundService> controller =
                idle(Robolectric.buildService(TravelAndArrivalForegroundService.class, depart).create().startCommand(0, 1));
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Quinoa title", shadowOf(notification).getContentTitle());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Once the foreground service is running, the alarm for location pulls is scheduled.
        assertNotNull("location pulls armed", alarms.peekNextScheduledAlarm());

        // A visit built by hand, with a departure request, is passed to notify, which starts the
        // foreground service again.
        Visit visit = new Visit(1, LAT, LNG, 20f, T0, T0, "c", "p", DetectType.LOCATION);
        VisitDetectorBuilder.build(quinoaContext).notify(new NotifyVisitRequest(visit, null, new VisitLocationRequest(1, 1, 1, DetectType.LOCATION, VisitType.DEPARTURE)));
        idle(controller.withIntent(nextStarted(TravelAndArrivalForegroundService.class)).startCommand(0, 2));
        // The sensor shutoff has to be fired before the service stops itself.
        endSensorPulling();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // Destroying the service must remove its notification and cancel the pull alarms.
        controller.destroy();
        assertNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(TravelAndArrivalForegroundService.NOTIFICATION_ID));
        assertNull("location pulls cancelled", alarms.peekNextScheduledAlarm());
    }
}
