/*
 * Tests the lighter paywall that opens for a phone number, using the await and price helpers from
 * PremiumActivityTest. Before each test the store is reset and choreographer frames are paused.
 * Each paywall is built from IntentFactory.createIntent with a fixed number. One test checks the
 * monthly and weekly price texts and the special offer's visibility, then calls onPurchaseSuccess
 * and expects FriendsActivity with that number under "Event" and the paywall finishing. The other
 * closes two paywalls in a row and counts the AppsFlyerAnalyst log lines for the pass event.
 */
package family.tracker.my.activities.premium;

import static family.tracker.my.activities.premium.PremiumActivityTest.await;
import static family.tracker.my.activities.premium.PremiumActivityTest.price;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.android.billingclient.api.PlayStore;
import family.tracker.my.MainApplication;
import family.tracker.my.R;
import family.tracker.my.activities.family.FriendsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LightPremiumActivityTest {
    /**
     * Cast to MainApplication so the second test can reach getAnalyst and enable it.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void emptyStore() {
        // Resets the shared store so purchases marked by one test don't reach the next.
        PlayStore.reset();
        // The subscribe button pulses without end: frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true);
    }

    /** The paywall as AddFriendCallback opens it for a phone number. */
    private LightPremiumActivity open() {
        Intent intent = LightPremiumActivity.IntentFactory.createIntent(app, "+15550100");
        return Robolectric.buildActivity(LightPremiumActivity.class, intent).setup().get();
    }

    @Test
    public void showsItsPlansAndAfterPurchaseOpensFriendsWithThePhone() {
        LightPremiumActivity paywall = open();
        View offer = paywall.findViewById(R.id.special_offer_layout);
        // Prices come from the store asynchronously, so the test waits for "$9.99" before reading
        // the full text.
        await(() -> price(paywall).contains("$9.99"));
        assertEquals("$4.99 a month for the first 3 months, then $9.99 a month, billed monthly", price(paywall));
        assertEquals(View.VISIBLE, offer.getVisibility());

        // Switching to the weekly plan changes the text and hides the special offer, which is
        // shown only for the monthly plan.
        paywall.findViewById(R.id.switch_week_plan).performClick();
        assertEquals("$4.99 per week", price(paywall));
        assertEquals(View.GONE, offer.getVisibility());

        // What the purchase path calls once a purchase is verified and acknowledged.
        paywall.onPurchaseSuccess();
        // After onPurchaseSuccess the next started activity is FriendsActivity, with the phone
        // passed on under "Event".
        Intent next = shadowOf(paywall).getNextStartedActivity();
        assertEquals(FriendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+15550100", next.getStringExtra("Event"));
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void notNowLogsThePassOnceAndCloses() {
        // Enabling the analyst is what makes events reach the log; clearing the log drops lines
        // from earlier tests.
        app.getAnalyst().setEnabled(true);
        ShadowLog.clear();
        // Two paywalls are opened and closed, yet the count below expects one OnboardingPassFree
        // line, so the event is logged once across both.
        for (int i = 0; i < 2; i++) {
            LightPremiumActivity paywall = open();
            paywall.findViewById(R.id.close_Button).performClick();
            assertTrue(paywall.isFinishing());
        }
        assertEquals(1, ShadowLog.getLogsForTag("AppsFlyerAnalyst").stream()
                .filter(l -> l.msg.startsWith("log event: with name OnboardingPassFree,")).count());
    }
}
