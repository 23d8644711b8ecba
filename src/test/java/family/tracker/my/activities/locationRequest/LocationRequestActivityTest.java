/*
 * Checks the location request screen under Robolectric. Its Next button first asks for fine and
 * coarse location. With the permission held but the location service off, it instead opens the
 * system location settings for a result. The way extra picks the next step: with Registration a
 * refused permission still goes on to the registration screen, and with Main the screen finishes
 * once settings answer RESULT_OK. The second test covers showLocationSnackbar, which keeps the
 * current snackbar while it is shown and builds a new one only after that one is dismissed.
 */
package family.tracker.my.activities.locationRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.material.snackbar.Snackbar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import family.tracker.my.R;
import family.tracker.my.activities.Screens;
import family.tracker.my.activities.registration.RegistrationActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationRequestActivityTest {

    /**
     * Permissions granted on this application and the LocationManager's enabled flag are the two
     * states the screen is checked against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asksPermissionThenServiceAndGoesOnByItsWay() {
        // way=Registration, as the email sign-in opens it: a refused permission still goes on.
        LocationRequestActivity screen = Screens.open(new Intent(app, LocationRequestActivity.class).putExtra("way", "Registration"));
        // Without the permission, Next makes a runtime request, which Robolectric records instead
        // of showing a dialog.
        screen.findViewById(R.id.buttonNext).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked);
        // No dialog answers under Robolectric, so the callback is invoked directly; both entries
        // denied model a refusal.
        screen.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The refused request still moves on: the registration screen opens, told by FROM that it
        // came from email verification.
        Intent next = Screens.nextStarted();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("EmailVerification", next.getStringExtra("FROM"));

        // way=Main, as the main screen opens it: with the permission held, the service is asked for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permission now held, switching the service off makes Next ask for the settings
        // screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // start() is called from a plain activity and the intent it records is then opened, so the
        // way extra checked here is whatever start() puts on it.
        LocationRequestActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        screen = Screens.open(Screens.nextStarted());
        screen.findViewById(R.id.buttonNext).performClick();
        // The settings screen is started for a result, which receiveResult later answers.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Once the settings screen answers RESULT_OK, the request screen finishes.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serviceSnackbarShowsOnceAndAgainAfterItIsDismissed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        LocationRequestActivity screen = Screens.open(new Intent(app, LocationRequestActivity.class).putExtra("way", "Main"));
        // The snackbar field is read directly; getting the same object after a second call shows
        // repeated calls don't stack snackbars.
        screen.showLocationSnackbar();
        Snackbar shown = screen.snackbar;
        assertTrue(shown.isShown());
        screen.showLocationSnackbar();
        assertSame(shown, screen.snackbar);

        // dismiss() animates out, and idling a second lets the dismissal finish and its callback
        // run, after which the next call builds a fresh snackbar.
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.showLocationSnackbar();
        assertNotSame(shown, screen.snackbar);
        assertTrue(screen.snackbar.isShown());
    }
}
