/*
 * Robolectric tests that run the app's location tracking end to end against the server behind
 * ApiServerRule. Each test first calls startApp, which grants the chosen permissions, builds the
 * application, signs in as "device-a" and returns the start of ServiceTest that the app asked for.
 * The test then drives that service through a ServiceController, either with this intent or with
 * the next one from nextTrackingStart. It feeds the service locations, broadcasts or GNSS events
 * and idles the main looper so that posted work runs before the asserts. Tests that swap a
 * collaborator in ServiceLocator through reflection do it after startApp but before the service is
 * created, so the service picks up the replacement.
 */
package tracker.tech.library.service;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppPreferences;
import app.core.TimeUtil;
import app.geofence.GeofenceManager;
import app.location.ServiceLocator;
import standin.ApiServerRule;
import standin.Result;
import storage.EventStoreImpl;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.LastLocation;
import tracker.tech.library.network.models.ResponseGetUser;
import tracker.tech.library.network.models.UserWithLocation;

/**
 * Background tracking from the app's start: the application is built lazily, so the location
 * permissions are granted before MainApplication.onCreate runs, as on a device that granted them
 * on an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BackgroundTrackingTest {

    /**
     * The rule's server answers the app's network calls; tests also call its endpoints directly
     * (call, login) and read what it stored (server().locations).
     */
    @Rule public ApiServerRule api = new ApiServerRule();

    /**
     * Set by startApp and null before it, so nextTrackingStart and every test body must run after
     * startApp.
     */
    private Application app;

    /** Grants the permissions, starts the app, signs the device in; returns the service start the app asked for. */
    private Intent startApp(String... permissions) {
        // Granted on the system context before getApplication below builds the lazy application,
        // so the app's startup already sees these permissions.
        shadowOf(new ContextWrapper(((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()))
                .grantPermissions(permissions);
        // With LazyApplication on, this first call creates the application and runs its onCreate,
        // which queues the service start read on the next line.
        app = RuntimeEnvironment.getApplication();
        Intent start = nextTrackingStart();
        Result<ResponseGetUser> me = new Result<>();
        // Waits for the sign-in answer, so the user id and token in AppPreferences are set once
        // startApp returns.
        FamilyNetworkManager.getInstance(app).getMyUser("device-a", me);
        me.await();
        return start;
    }

    /** The next start of ServiceTest the app asked for (libraries start services of their own too). */
    private Intent nextTrackingStart() {
        Intent start;
        do {
            // Returns null once no queued start is left, so if the app never asked for a
            // "foreground" start the loop fails with a NullPointerException rather than spinning.
            start = shadowOf(app).getNextStartedService();
        } while (!"foreground".equals(start.getAction()));
        return start;
    }

    @Test
    public void appStartRunsForegroundService() {
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as the system would
        // for a first start.
        ServiceTest service = Robolectric.buildService(ServiceTest.class, startApp(ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION)).create().startCommand(0, 1).get();
        // The id the service passed to startForeground.
        assertEquals(1999099, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void fedLocationReachesFamilyMember() {
        Robolectric.buildService(ServiceTest.class, startApp(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
                ACCESS_BACKGROUND_LOCATION)).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAccuracy(10f);
        fix.setSpeed(1.5f);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the location listeners the service registered; idling the
        // main looper then runs the work they posted.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        AppPreferences prefs = AppPreferences.getInstance(app);
        assertEquals("walking", prefs.getHost()); // activity recognition's answer
        // Recorded, uploaded, and the sent batch leaves the store.
        long userA = prefs.getUserId();
        // Polls until both hold: exactly one location stored for user A on the server, and the
        // local event store emptied after the upload.
        ApiServerRule.await(() -> api.server().locations(userA).size() == 1
                && EventStoreImpl.getInstance(app).getAll().isEmpty());

        // Another family member's phone: befriended by invite code, it reads the family's map data.
        String code = api.call("POST", "/api/users/friends/create_request/", prefs.getToken(),
                Map.of("phone", "+15550100")).getAsJsonObject("data").get("code").getAsString();
        String tokenB = api.login("device-b");
        api.call("POST", "/api/users/friends/accept_request/", tokenB, Map.of("code", code));
        // From here the app acts as device B: its token replaces A's, and the network manager is
        // reset before the next getInstance call.
        prefs.setSecretKey(tokenB);
        ApiServerRule.resetNetworkManager();
        Result<UserWithLocation> map = new Result<>();
        FamilyNetworkManager.getInstance(app).getUserWithLocations(map);
        LastLocation last = map.await().getLastLocationList().stream()
                .filter(l -> l.getUserId().equals(String.valueOf(userA))).findFirst().get();
        assertEquals(52.52, last.getLatitude(), 1e-6);
        assertEquals(13.405, last.getLongitude(), 1e-6);
    }

    @Test
    public void serviceStopsItselfWithoutBackgroundPermission() {
        ServiceTest service = Robolectric.buildService(ServiceTest.class,
                startApp(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)).create().startCommand(0, 1).get();
        // With fine and coarse but no background location, the service stops itself during the
        // start command.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void powerSaverChangeReachesGeofenceManager() {
        Intent start = startApp(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        AtomicInteger changes = new AtomicInteger();
        ServiceLocator.Components components = ServiceLocator.getInstance().components;
        // Must happen before buildService below so that the created service uses this counting
        // subclass.
        ReflectionHelpers.setField(components, "geofenceManager", new GeofenceManager(app,
                AppPreferences.getInstance(app), components.getStopReporter()) {
            @Override public void onPowerSaverModeChanged() { changes.incrementAndGet(); }
        });
        ServiceController<ServiceTest> service = Robolectric.buildService(ServiceTest.class, start).create().startCommand(0, 1);
        // Tracking asked for again (as on a move or a geofence exit): a second foreground start.
        ServiceLocator.getInstance().locationService.startTracking();
        // Delivered with start id 2, as a second start of the running service.
        service.withIntent(nextTrackingStart()).startCommand(0, 2);
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        // The broadcast follows the flag change, so the receiver sees power save mode already on.
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call after two starts: the power saver receiver is registered once, not once
        // per start.
        assertEquals(1, changes.get());
    }

    @Test
    public void trackingStartRegistersTheGnssCallback() {
        Intent start = startApp(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        AtomicInteger firstFixes = new AtomicInteger();
        // Replaced before the service exists so that its tracking start registers this counting
        // callback with LocationManager.
        ReflectionHelpers.setField(ServiceLocator.getInstance(), "gnssStatusCallback", new GnssStatus.Callback() {
            @Override public void onFirstFix(int ttffMillis) { firstFixes.incrementAndGet(); }
        });
        Robolectric.buildService(ServiceTest.class, start).create().startCommand(0, 1);
        // Simulates a first fix after 1200 ms; idling delivers onFirstFix on the main looper.
        shadowOf(app.getSystemService(LocationManager.class)).simulateGnssStatusFirstFix(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, firstFixes.get());
    }

    @Test
    public void longStayGetsItsGeofenceOnceFinePermissionAllowsIt() {
        // Coarse and background only: the app starts without fine location.
        startApp(ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        GeofenceManager stops = ServiceLocator.getInstance().components.getGeofenceManager();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAccuracy(10f);
        long arrived = System.currentTimeMillis();
        stops.onLocationChanged(fix, "GPS", TimeUtil.formatTime(arrived));
        // Same place four hours later (4 × 3,600,000 ms), which makes the visit a long stay.
        stops.onLocationChanged(fix, "GPS", TimeUtil.formatTime(arrived + 4 * 3_600_000L));
        shadowOf(Looper.getMainLooper()).idle();
        AppPreferences prefs = AppPreferences.getInstance(app);
        assertFalse(prefs.getLocation().isTriggered()); // no geofence could be added
        // Granted on the running application's shadow, after startup, as if the user allowed it
        // later.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // A third fix at five hours into the same stay; with fine location now granted, the
        // geofence can be added.
        stops.onLocationChanged(fix, "GPS", TimeUtil.formatTime(arrived + 5 * 3_600_000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getLocation().isTriggered());
    }
}
