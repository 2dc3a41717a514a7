/*
 * Runs the upload and visit-annotation services end to end against a MockWebServer. The dispatcher
 * in setUp serves a config with reverse geocoding enabled and accepts error uploads. It records
 * gunzipped event uploads only while the chosen events status is 200. The SDK is started against
 * that server before each test. Tests run the GCM task services through Robolectric, then inspect
 * the event directory, the uploaded text, the recorded requests or the verification notification.
 * Visit tests must first call visitFile, which downloads the config and writes a fresh visit file.
 */
package com.talvato.android.quinoa.lib.events.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ParentEventTypes;
import com.talvato.android.quinoa.lib.events.EventItemIdGenerator;
import com.talvato.android.quinoa.lib.events.EventItemWriterJson;
import com.talvato.android.quinoa.lib.events.GenericEventItemSource;
import com.talvato.android.quinoa.lib.events.ISourceEventData;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.visit.VisitEventFileUtils;
import com.talvato.android.quinoa.lib.visitannotator.EventFileParser;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorManager;
import com.talvato.android.quinoa.lib.visitannotator.geocode.ReverseGeocodedAnnotator;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaTestSupport;
import com.talvato.android.quinoa.lib.Sense360;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadGcmService;
import com.talvato.android.quinoa.lib.errors.ErrorManager;
import com.talvato.android.quinoa.lib.errors.ErrorType;
import com.talvato.android.quinoa.lib.errors.upload.ErrorUploadingGcmService;
import com.talvato.android.quinoa.lib.events.EventItemTypes;
import com.talvato.android.quinoa.lib.heartbeat.HeartbeatGcmService;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorGcmService;
import com.talvato.android.quinoa.lib.visitannotator.demographic.external.DemographicData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UploadAndAnnotationTest {
    /**
     * Config id 9 and name u are also given to the AppContext in reverseGeocoderAnnotatesTheVisit.
     * REVERSE_GEOCODING is set to enabled.
     */
    private static final String CONFIG = "{\"config\":{\"id\":9,\"name\":\"u\",\"settings\":{\"COMPONENTS\":{},"
            + "\"GENERAL\":{\"REVERSE_GEOCODING\":{\"enabled\":true}},\"DATA_COLLECTION\":{}}},\"is_sdk_active\":true}";
    /**
     * One visit event line with coordinates, visit id 3 and correlation id c1. The demographic
     * test expects the id and correlation id copied into the annotation.
     */
    private static final String VISIT_LINE = "{\"event_type\":1,\"event_time\":1,\"details\":{\"latitude\":40.7,\"longitude\":-74.0,"
            + "\"accuracy\":12.0,\"visit_id\":3,\"correlation_id\":\"c1\"}}\n";

    private final MockWebServer server = new MockWebServer();
    /** The event server's answer, and what it took in with a 2xx */
    private final AtomicInteger eventsCode = new AtomicInteger(200);
    /**
     * Collects the decompressed bodies of accepted uploads. It is a StringBuffer because the
     * dispatcher runs on the mock server's own threads.
     */
    private final StringBuffer uploaded = new StringBuffer();
    private Application app;
    private QuinoaContext quinoaContext;
    private File eventDirectory;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Routes by path. /config gets the config, and /events must be a POST answered
                // with eventsCode. /errors gets 200 and anything else 404.
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/config")) {
                    return new MockResponse().setBody(CONFIG);
                }
                if (path.equals("/events")) {
                    assertEquals("POST", request.getMethod());
                    // Only uploads answered with 200 are recorded, so uploaded holds what the
                    // server accepted.
                    if (eventsCode.get() == 200) {
                        uploaded.append(gunzip(request));
                    }
                    return new MockResponse().setResponseCode(eventsCode.get());
                }
                return new MockResponse().setResponseCode(path.equals("/errors") ? 200 : 404);
            }
        });
        app = QuinoaTestSupport.freshApp(server);
        quinoaContext = new QuinoaContext(app);
        eventDirectory = quinoaContext.getEventDirectory(EventItemTypes.REGULAR);
        // Sense360.start returns 0 when the SDK starts, and every test below depends on a started
        // SDK.
        assertEquals(0, Sense360.start(app, false));
    }

    @After
    public void tearDown() throws Exception {
        QuinoaTestSupport.finish();
        server.shutdown();
    }

    /**
     * Creates the service through Robolectric's service lifecycle and runs one task with the tag
     * and empty extras. It returns the GcmNetworkManager result code.
     */
    private static int run(Class<? extends BaseGcmTaskService> service, String tag) {
        return Robolectric.setupService(service).onRunTask(new TaskParams(tag, new Bundle()));
    }

    /**
     * Event uploads arrive gzip-compressed, so the body is inflated before it is recorded; an
     * IOException fails the test.
     */
    private static String gunzip(RecordedRequest request) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(request.getBody().readByteArray()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Matches the prefix followed by an underscore. For example, edz matches edz_1 but not edzx_1,
     * and edf does not match vedf_visit.log.
     */
    private File[] files(String prefix) {
        return eventDirectory.listFiles((dir, name) -> name.startsWith(prefix + "_"));
    }

    /** The data collection verification's last step: the upload shows its outcome. */
    private String verificationUpload() {
        // With the testing extra set, the uploader reports its outcome in the verification
        // notification, and this method returns that notification's text.
        Bundle extras = new Bundle();
        extras.putBoolean(DataCollectionVerification.EXTRA_TESTING, true);
        Robolectric.setupService(EventUploadingGcmService.class).onRunTask(new TaskParams(EventUploadingGcmService.TAG, extras));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(DataCollectionVerification.NOTIFICATION_ID);
        return shadowOf(notification).getContentText().toString();
    }

    @Test
    public void heartbeatEventIsUploadedAndItsFileKeptUntilA2xx() throws Exception {
        run(HeartbeatGcmService.class, HeartbeatGcmService.TAG);

        // With 503 every upload fails. Each zipped file is tried once and kept, so the request
        // count equals the number of edz files.
        eventsCode.set(503);
        assertEquals("Failed to upload events", verificationUpload());
        int zipped = files("edz").length;
        assertTrue("zipped and kept after a failure", zipped > 0);
        assertEquals(zipped, server.getRequestCount());

        // Back on 200, the kept files are sent again and deleted. Their content shows the
        // heartbeat event type and the service's class name.
        eventsCode.set(200);
        assertTrue(verificationUpload().startsWith("Uploaded "));
        assertEquals(0, files("edz").length);
        assertTrue(uploaded.toString(), uploaded.toString().contains("\"event_type\":" + EventTypes.HEARTBEAT.getValue()));
        assertTrue(uploaded.toString(), uploaded.toString().contains("HeartbeatGcmService"));
    }

    @Test
    public void recordedErrorsAreSentAndCleared() throws Exception {
        new ErrorManager(quinoaContext).recordError(new IllegalStateException("boom"), ErrorType.ERROR);

        // The error service reports success after its upload.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, run(ErrorUploadingGcmService.class, ErrorUploadingGcmService.TAG));

        RecordedRequest request = server.takeRequest();
        assertEquals("/errors", request.getRequestUrl().encodedPath());
        // The error body is read as plain UTF-8, unlike the gzipped event uploads.
        assertTrue(request.getBody().readUtf8().contains("boom"));
        // A successful upload leaves no stored errors.
        assertEquals(0, new ErrorManager(quinoaContext).getErrorsAndClear().length);
    }

    private File visitFile() throws Exception {
        // The config is downloaded and then applied by idling the main looper. takeRequest removes
        // the /config request, so later takeRequest calls see only new requests.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, run(ConfigDownloadGcmService.class, ConfigDownloadGcmService.TAG));
        shadowOf(Looper.getMainLooper()).idle();
        server.takeRequest();
        eventDirectory.mkdirs();
        // The vedf_ prefix marks a visit file waiting for annotation; the annotated result is
        // expected in edf_visit.log.
        File file = new File(eventDirectory, "vedf_visit.log");
        try (Writer writer = new FileWriter(file)) {
            writer.write(VISIT_LINE);
        }
        // files older than two days go up unannotated: the file is new by the SDK's clock
        file.setLastModified(new TimeHelper().getCurrentTimeInMills());
        return file;
    }

    @Test
    public void visitFileIsAnnotatedWithDemographicsThenUploaded() throws Exception {
        File visit = visitFile();
        // The annotator service adds these demographics to the visit as a demographic event.
        Sense360.passDemographicData(app, new DemographicData("f", 1990));

        // reverse geocoding is on, and finds no address here: that annotator skips
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, run(VisitAnnotatorGcmService.class, VisitAnnotatorGcmService.TAG));

        // Annotation replaces the vedf file with edf_visit.log, which holds the visit plus the
        // added event.
        assertFalse(visit.exists());
        String annotated = new String(Files.readAllBytes(new File(eventDirectory, "edf_visit.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(annotated, annotated.contains("\"event_type\":" + EventTypes.DEMOGRAPHIC.getValue()));
        assertTrue(annotated, annotated.contains("\"birth_year\":\"1990\",\"correlation_id\":\"c1\",\"visit_id\":3"));

        // The regular uploader then picks up the annotated edf file, so the demographic data
        // reaches the server.
        run(EventUploadingGcmService.class, EventUploadingGcmService.TAG);
        assertTrue(uploaded.toString().contains("\"birth_year\":\"1990\""));
    }

    /** The reverse geocoder adds the address of the visit's location. */
    @Test
    public void reverseGeocoderAnnotatesTheVisit() throws Exception {
        File visit = visitFile();
        Geocoder geocoder = new Geocoder(app, Locale.US);
        // Uses the same config id 9 and name u as CONFIG, with VISIT as the parent event type.
        ISourceEventData source = new GenericEventItemSource(new AppContext.Builder(9, app.getPackageName(), "1", "u",
                ParentEventTypes.VISIT).build(), "test");
        // Builds the annotator manager directly with only the reverse geocoded annotator, so the
        // shadowed geocoder's answer decides the result.
        VisitAnnotatorManager manager = new VisitAnnotatorManager(new EventFileParser(), new VisitEventFileUtils(new FileUtil(),
                new EventItemWriterJson(new TimeHelper(), new EventItemIdGenerator(), new DeviceServices(quinoaContext))),
                source, new ReverseGeocodedAnnotator(geocoder));

        Address address = new Address(Locale.US);
        address.setCountryCode("US");
        address.setLocality("New York");
        // The shadow geocoder returns this single address for a location lookup, so the annotator
        // finds New York.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        assertTrue(manager.annotate(Collections.singletonList(visit)));
        String annotated = new String(Files.readAllBytes(new File(eventDirectory, "edf_visit.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(annotated, annotated.contains("\"event_type\":" + EventTypes.REVERSE_GEOCODE.getValue()));
        assertTrue(annotated, annotated.contains("\"locality\":\"New York\""));
    }
}
