package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import app.core.AppPreferences;
import family.tracker.my.R;
import family.tracker.my.activities.Screens;
import family.tracker.my.activities.premium.PremiumActivity;
import family.tracker.my.activities.statistics.StatisticsActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        prefs.setSecretKey(api.login("device-1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatisticsActivity.class).putExtra("UserId", 1L);
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        statistics.findViewById(R.id.select_period).performClick();
        Intent paywall = Screens.nextStarted();
        assertEquals(PremiumActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("fromStatistics", paywall.getStringExtra("FROM"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs.setPremium(true);
        statistics.findViewById(R.id.select_period).performClick();
        assertNull(Screens.nextStarted());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
