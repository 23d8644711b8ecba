/*
 * Checks how purchase_completed is routed through the analytics back ends. The first test joins
 * the Facebook and AppsFlyer back ends with AnalyticsBuilder, logs events and reads back what each
 * one wrote to the Robolectric log. The second test checks that the application's own analyst
 * throws for purchase_completed sent through trackEvent, while other events still pass through.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import analytics.appsflyer.AppsFlyerAnalytics;
import analytics.facebook.FacebookAnalytics;
import app.analytics.FacebookPurchaseAnalyst;
import com.appsflyer.AppsFlyerConversionListener;
import family.tracker.my.MainApplication;
import family.tracker.my.R;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import pipeline.AnalyticsBuilder;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsChainTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /** What AppsFlyerAnalytics reported sending (its debug line), in order. */
    private static List<String> appsFlyerEvents() {
        // Robolectric's ShadowLog keeps every log line; only the messages logged under the
        // "AppsFlyerAnalyst" tag are picked here.
        return ShadowLog.getLogsForTag("AppsFlyerAnalyst").stream().map(i -> i.msg).collect(Collectors.toList());
    }

    /** The app events the Facebook SDK created (its APP_EVENTS log), in order. */
    private static String facebookEvents() {
        // Lines are matched by message prefix rather than by tag, so the joined string is empty
        // when no app event was created.
        return ShadowLog.getLogs().stream().map(i -> i.msg).filter(m -> m.startsWith("Created app event"))
                .collect(Collectors.joining("\n"));
    }

    private void log(AnalyticsTracker chain, String event, Map<String, String> params) {
        // The log is cleared before each event, so the assertions see only the lines from that one
        // call.
        ShadowLog.clear();
        chain.logEventWithParams(event, params);
    }

    @Test
    public void purchaseCompletedBecomesTrialLifetimeOrPlainEventPerBackEnd() {
        // The two back ends as MainApplication.createAnalyst joins them, switched to debug logging.
        AnalyticsTracker chain = new AnalyticsBuilder()
                .add(new FacebookPurchaseAnalyst(new FacebookAnalytics(app, app.getString(R.string.facebook_app_id))))
                .add(new AnalyticsAdapter(new AppsFlyerAnalytics(app, app.getString(R.string.appsflyer_dev_key), new NoConversion())))
                .build();
        // The chain forwards setEnabled to both back ends before any event is logged.
        chain.setEnabled(true);

        log(chain, "purchase_completed", Map.of("trial", "1", "lifetime", "1", "order_id", "GPA.1", "current_product_id", "subscription_week"));
        // Trial wins when both trial and lifetime are "1", giving g_sub_trial. current_product_id
        // travels as af_content_id, and trial and lifetime are not passed on.
        assertEquals(List.of("log event: with name g_sub_trial, and params {af_content_id=subscription_week, order_id=GPA.1}"), appsFlyerEvents());
        assertTrue(facebookEvents(), facebookEvents().contains("\"StartTrial\"") && facebookEvents().contains("fb_mobile_add_to_cart"));

        log(chain, "purchase_completed", Map.of("lifetime", "1"));
        // Lifetime "1" without trial gives g_lifetime. The missing order and product ids become
        // empty strings, and Facebook creates no event.
        assertEquals(List.of("log event: with name g_lifetime, and params {af_content_id=, order_id=}"), appsFlyerEvents());
        assertEquals("", facebookEvents());

        // Only "1" is a flag: "true" makes a purchase without trial.
        log(chain, "purchase_completed", Map.of("trial", "true"));
        assertEquals(List.of("log event: with name g_sub_wo_trial, and params {af_content_id=, order_id=}"), appsFlyerEvents());
        assertEquals("", facebookEvents());

        log(chain, "premium_close", Map.of("source", "map"));
        // Any event other than purchase_completed reaches both back ends unchanged, with its
        // params.
        assertEquals(List.of("log event: with name premium_close, and params {source=map}"), appsFlyerEvents());
        assertTrue(facebookEvents(), facebookEvents().contains("\"premium_close\""));
    }

    @Test
    public void applicationAnalystRefusesHandLoggedPurchaseCompleted() {
        app.getAnalyst().setEnabled(true);
        ShadowLog.clear();

        // The throw happens before anything reaches AppsFlyer, since its log stays empty.
        assertThrows(IllegalStateException.class, () -> app.trackEvent("purchase_completed"));
        assertEquals(List.of(), appsFlyerEvents());

        app.trackEvent("premium_close");
        assertEquals(List.of("log event: with name premium_close, and params {}"), appsFlyerEvents());
    }

    /**
     * Ignores every conversion callback, so AppsFlyerAnalytics can be built without any
     * attribution handling.
     */
    private static class NoConversion implements AppsFlyerConversionListener {
        @Override public void onConversionDataSuccess(Map<String, Object> data) { }
        @Override public void onConversionDataFail(String error) { }
        @Override public void onAppOpenAttribution(Map<String, String> data) { }
        @Override public void onAttributionFailure(String error) { }
    }
}
