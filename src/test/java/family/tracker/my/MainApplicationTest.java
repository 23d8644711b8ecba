/*
 * Calls the AppsFlyer conversion listener that MainApplication builds, reached by reflection, and
 * checks the flags it sets in AppPreferences. The first data set, with is_first_launch false,
 * leaves the paid-user and OneLink close-delay flags false. The second, a first launch, sets both
 * and leads to the A/B result being stored under test_real_ob in the app_preferences file.
 */
package family.tracker.my;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerConversionListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Map;

import app.core.AppPreferences;
import standin.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule("new");

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(app);

    @Test
    public void attributionSetsTheFlagsAndFetchesTheAbTestOnFirstLaunch() throws Exception {
        // The listener the application hands to AppsFlyer at start; AppsFlyer calls it with the install's data.
        Method create = MainApplication.class.getDeclaredMethod("createConversionListener", AppPreferences.class);
        create.setAccessible(true);
        AppsFlyerConversionListener listener = (AppsFlyerConversionListener) create.invoke(app, prefs);
        // The A/B result is read from the raw preferences file by its key rather than through
        // AppPreferences.
        SharedPreferences stored = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

        listener.onConversionDataSuccess(Map.of("af_status", "Non-organic", "is_first_launch", "false",
                "onboarding_type", "isPaidUser", "media_source", "hardonboarding"));
        assertFalse(prefs.isAppsFlyerPaidUser());
        assertFalse(prefs.getOnelinkCloseDelayUser());

        listener.onConversionDataSuccess(Map.of("af_status", "Non-organic", "is_first_launch", "true",
                "af_adset", "OB_Paid", "campaign", "HardOnboarding"));
        assertTrue(prefs.isAppsFlyerPaidUser());
        assertTrue(prefs.getOnelinkCloseDelayUser());
        // The A/B result arrives in the background, so the test waits for the key before reading
        // its value.
        ApiServerRule.await(() -> stored.contains("test_real_ob"));
        assertTrue(stored.getBoolean("test_real_ob", false));
    }
}
