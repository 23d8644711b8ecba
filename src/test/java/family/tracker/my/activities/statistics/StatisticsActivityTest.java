/*
 * Checks the daily statistics screen against locations stored on the server just before it opens.
 * The test seeds the server with a home place and six fixes over the last hour, then opens
 * MainActivity with the MyStatistics state, so the screen comes up through the path the app itself
 * uses. The default time zone is changed for the test and restored in finally, because the
 * statistics period depends on local time.
 */
package family.tracker.my.activities.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppPreferences;
import family.tracker.my.R;
import family.tracker.my.activities.main.MainActivity;
import standin.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The fixes share one longitude, so every distance comes from latitude alone, about 111 m for
     * every 0.001°. Timestamps count back from the present so they fall inside today's period.
     */
    private static Map<String, Object> at(double lat, int minutesAgo, double speed, String motion) {
        return Map.of("lat", lat, "lng", 30.0, "speed", speed, "motion_type", motion,
                "battery_percentage", 80, "created_at", Instant.now().minusSeconds(60L * minutesAgo).toString());
    }

    /** At noon local time a period starting at today's 21:00 would not have begun. */
    @Test
    public void statisticsFromStoredLocationsWithSharesOfTheElapsedPeriod() {
        TimeZone zone = TimeZone.getDefault();
        // Milliseconds since midnight UTC; an offset of noon minus that value makes local time
        // read 12:00. At 15:00 UTC, for example, the offset is 43,200,000 − 54,000,000 =
        // −10,800,000 ms, or UTC−3, where it is noon.
        long msOfDay = System.currentTimeMillis() % 86_400_000L;
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 * 3_600_000L - msOfDay) % 86_400_000L), "noon"));
        try {
            AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
            // The app's own device id is used for the login, so this test's user is the one the
            // app would sign in as.
            String me = api.login(prefs.getDeviceId());
            long myId = api.userId(me);
            // The home place sits on the first three fixes, and its 80 m radius holds them.
            api.call("POST", "/api/places/add/", me, Map.of("name", "Home", "lat", 50.0, "lng", 30.0, "radius", 80));
            api.call("POST", "/api/locations/bulk_add/", me, Map.of("locations", List.of(
                    at(50.0, 60, 0, "still"), at(50.0, 50, 0, "still"), at(50.0, 40, 0, "still"),
                    at(50.002, 35, 1.5, "walking"), at(50.012, 25, 20, "in_vehicle"), at(50.022, 20, 25, "in_vehicle"))));
            prefs.setSecretKey(me);
            prefs.setUserId(myId);

            Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("STATE_EXTRA", "MyStatistics");
            // MainActivity, opened in the MyStatistics state, starts StatisticsActivity, and that
            // intent is taken from its shadow to build the screen.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
            StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ApiServerRule.await(() -> activity.findViewById(R.id.statistics_linear).getVisibility() == View.VISIBLE);

            // 50.000 to 50.002 is 0.002° or about 222 m. The drive counts 50.002 to 50.022 for
            // about 2.2 km, and 25 m/s × 3.6 gives 90 km/h.
            assertEquals("222m", text(activity, R.id.walk_value));
            assertEquals("2.2km", text(activity, R.id.drive_value));
            assertEquals("90km/h", text(activity, R.id.max_speed_value));
            // The home fixes run from 60 to 40 minutes ago: 20 minutes.
            assertEquals("20", text(activity, R.id.spent_home).replaceAll("\\D", ""));
            double home = Double.parseDouble(text(activity, R.id.percent_home_stat).replace("%", ""));
            double work = Double.parseDouble(text(activity, R.id.percent_work_stat).replace("%", ""));
            assertTrue(home > 0 && home <= 100);
            // No work place was added, so its share is exactly zero.
            assertEquals(0, work, 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static String text(StatisticsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
