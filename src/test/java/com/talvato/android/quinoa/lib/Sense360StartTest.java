/*
 * Runs Sense360.start and its related calls against a fresh application from QuinoaTestSupport. It
 * covers a start with location and storage permission, the code each failed check returns, the
 * bad-area service stopping the SDK, and the checks on notification preferences and third-party
 * user ids. Each test builds its own QuinoaContext over that app, and the managers made from it
 * read back what the calls under test stored.
 */
package com.talvato.android.quinoa.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talvato.android.quinoa.lib.configuration.ConfigDownloadJobService;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.notifications.external.InvalidNotificationPrefsException;
import com.talvato.android.quinoa.lib.notifications.external.NotificationPrefs;
import com.talvato.android.quinoa.lib.users.external.InvalidThirdPartyUserIdException;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Sense360StartTest {
    private Application app;
    private QuinoaContext quinoaContext;

    @Before
    public void setUp() {
        // freshApp points the SDK's singletons at this test's application, so no state carries
        // over from an earlier test.
        app = QuinoaTestSupport.freshApp();
        quinoaContext = new QuinoaContext(app);
    }

    @Test
    public void startWithPermissionsSavesUserIdAndSchedulesTheStartJob() {
        QuinoaTestSupport.grantStartPermissions(app);

        // 0 is the success code. The managers below then read back the state that start stored.
        assertEquals(0, Sense360.start(app, false));

        assertTrue(new SdkManager(quinoaContext).isSdkStarted());
        assertFalse(new UserDataManager(quinoaContext).getUserId().isEmpty());
        Set<String> jobs = QuinoaTestSupport.pendingJobs(app).keySet();
        assertTrue(jobs.toString(), jobs.contains(SdkStartJobService.class.getName()));
        // the device info job runs the config download once a week
        assertTrue(jobs.toString(), jobs.contains(ConfigDownloadJobService.class.getName()));
    }

    @Test
    public void eachFailedCheckReturnsItsCode() {
        // The checks run in order, and each code is reached only once the ones before it pass.
        // Granting one permission at a time moves the result from 6 to 7, then server-disabled
        // gives 4 and opting out gives 3.
        assertEquals("no location permission", 6, Sense360.start(app, false));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("no storage permission", 7, Sense360.start(app, false));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SdkManager sdkManager = new SdkManager(quinoaContext);
        sdkManager.setSdkActive(false);
        assertEquals("disabled by the server", 4, Sense360.start(app, false));
        sdkManager.setSdkActive(true);

        Sense360.userOptOut(app);
        assertEquals("opted out", 3, Sense360.start(app, false));
        assertTrue(Sense360.isUserOptedOut(app));
        // Opting back in returns 0 and clears the opt-out, so the next start reaches the bad-area
        // check.
        assertEquals(0, Sense360.userOptIn(app));

        // A stop time of now falls inside the shutoff days, so start returns 12.
        sdkManager.saveBadAreaSdkStopTime(new TimeHelper());
        assertEquals("inside the shutoff days after a bad area", 12, Sense360.start(app, false));
    }

    @Test
    public void aBadAreaIntentIsHandledBeforeTheServiceMayStop() {
        QuinoaTestSupport.grantStartPermissions(app);
        // The SDK is started first, so there is something for the bad-area service to stop.
        assertEquals(0, Sense360.start(app, false));

        // the service stops itself as soon as onHandleIntent returns
        Robolectric.setupService(BadAreaIntentService.class).onHandleIntent(new Intent(app, BadAreaIntentService.class));

        // After the intent is handled, the stored started flag is off.
        assertFalse(new SdkManager(quinoaContext).isSdkStarted());
    }

    @Test
    public void invalidPreferencesAndThirdPartyIdsAreRefused() throws Exception {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Sense360.setNotificationPreferences(app, new NotificationPrefs("app_channel"));
            // Reached only if the call returns normally. The catch below takes the expected
            // exception.
            throw new AssertionError("a channel that the app has not created is refused");
        } catch (InvalidNotificationPrefsException expected) {
            // the app must create its channel first
        }
        // Once the app has created the channel, the same preferences are accepted.
        notificationManager.createNotificationChannel(new NotificationChannel("app_channel", "App", NotificationManager.IMPORTANCE_DEFAULT));
        Sense360.setNotificationPreferences(app, new NotificationPrefs("app_channel"));

        // 129 characters, one over the 128 limit.
        char[] tooLong = new char[129];
        java.util.Arrays.fill(tooLong, 'x');
        try {
            Sense360.passThirdPartyUserId(app, new String(tooLong));
            throw new AssertionError("ids over 128 characters are refused");
        } catch (InvalidThirdPartyUserIdException expected) {
            // 1 to 128 characters
        }
        Sense360.passThirdPartyUserId(app, "partner-7");
        // An accepted id is stored and read back through UserDataManager.
        assertEquals("partner-7", new UserDataManager(quinoaContext).getThirdPartyUserId());
    }
}
