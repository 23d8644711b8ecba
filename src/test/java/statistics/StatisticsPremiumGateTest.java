/*
 * Shows that the period picker on the statistics screen is a premium feature: without premium a
 * click opens the paywall, marked as coming from statistics, and no dialog appears; once prefs say
 * premium, the same click opens the picker dialog and starts no screen.
 */
package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import app.core.AppPreferences;
import family.tracker.my.R;
import family.tracker.my.activities.Screens;
import family.tracker.my.activities.premium.PremiumActivity;
import family.tracker.my.activities.statistics.StatisticsActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class StatisticsPremiumGateTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void periodPickerOpensThePaywallUnlessPremium() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // A server token is stored first, so the requests the screen makes on opening are
        // accepted.
        prefs.setSecretKey(api.login("device-1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatisticsActivity.class).putExtra("UserId", 1L);
        StatisticsActivity statistics = Screens.open(intent);

        statistics.findViewById(R.id.select_period).performClick();
        Intent paywall = Screens.nextStarted();
        assertEquals(PremiumActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("fromStatistics", paywall.getStringExtra("FROM"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs.setPremium(true);
        statistics.findViewById(R.id.select_period).performClick();
        // A null here means the second click started no screen.
        assertNull(Screens.nextStarted());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
