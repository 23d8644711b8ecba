/*
 * Sets up two friends on the local API server, signs in as the first, and opens
 * DriveProtectActivity from the main screen's drawer as a user would. The user spinner must list
 * the signed-in user first, named by the "i" string, then the friend. No paywall may open while
 * the user's own entry is selected. Picking the friend must open PremiumActivity with FROM set to
 * fromDriveProtect, and the style field must still read "-" a second later.
 */
package family.tracker.my.activities.driveProtect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppPreferences;
import family.tracker.my.R;
import family.tracker.my.activities.main.MainActivity;
import family.tracker.my.activities.premium.PremiumActivity;
import standin.ApiServerRule;
import tracker.tech.library.network.models.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class DriveProtectActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void spinnerListsTheUserFirstAndAnUnpaidUserGetsThePaywall() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The first account is made with this device's id, so its key belongs to the installation
        // under test; the second is on another device.
        String me = api.login(prefs.getDeviceId()), bob = api.login("device-2");
        long myId = api.userId(me);
        // Bob's name is set on the server so the spinner's second entry can be checked by name.
        api.call("POST", "/api/users/me/", bob, Map.of("name", "Bob"));
        // Makes Bob a friend of the signed-in user, which gives the spinner its second entry.
        api.befriend(me, "+15550001", bob);
        prefs.setSecretKey(me);
        prefs.setUserId(myId);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Drive_Protect, 0);
        DriveProtectActivity activity = Robolectric.buildActivity(DriveProtectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner spinner = activity.findViewById(R.id.userSpinner);
        // The friend list loads asynchronously; wait until both entries are in the adapter.
        ApiServerRule.await(() -> spinner.getAdapter().getCount() == 2);
        UserInfo first = (UserInfo) spinner.getAdapter().getItem(0);
        assertEquals(String.valueOf(myId), first.getUserId());
        assertEquals(activity.getString(R.string.i), first.getName());
        assertEquals("Bob", ((UserInfo) spinner.getAdapter().getItem(1)).getName());
        // Drains every start recorded so far; none may be the paywall while the user's own entry
        // is selected.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(PremiumActivity.class.getName(), started.getComponent().getClassName());
        }

        spinner.setSelection(1);
        // Time of the selection; the wait below lets a second pass so a late report would have
        // arrived.
        long shown = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idle();
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("fromDriveProtect", paywall.getStringExtra("FROM"));
        // The report stays behind the check: none comes for the unpaid user.
        ApiServerRule.await(() -> System.nanoTime() > shown + 1_000_000_000L);
        // The style text stays "-" when no report has been shown.
        assertEquals("-", ((TextView) activity.findViewById(R.id.style)).getText().toString());
    }
}
