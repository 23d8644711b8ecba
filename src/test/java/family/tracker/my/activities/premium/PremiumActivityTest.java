package family.tracker.my.activities.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.core.AppPreferences;
import com.android.billingclient.api.PlayStore;
import family.tracker.my.R;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(app);

    @Before
    public void emptyStore() {
        PlayStore.reset();
        // The subscribe button pulses without end: frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper frame by frame until done holds (10 s at most): until the next frame a
     * pending layout holds back the store's answers, and the purchase query runs on its own thread.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.yield();
        }
    }

    static String price(android.app.Activity paywall) {
        return ((TextView) paywall.findViewById(R.id.priceText)).getText().toString();
    }

    /** The paywall as the app opens it, once the store's prices have come in. */
    private PremiumActivity open(String from, String shownPrice) {
        Intent intent = new Intent(app, PremiumActivity.class).putExtra("FROM", from);
        PremiumActivity paywall = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        await(() -> price(paywall).contains(shownPrice));
        return paywall;
    }

    /** A line of the billing layer's log, written directly or through the crash reporter. */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text)
                || l.throwable != null && String.valueOf(l.throwable.getMessage()).contains(text));
    }

    @Test
    public void showsStorePricesSwitchesPlansOpensPolicyAndSkips() {
        PremiumActivity paywall = open("fromMap", "$9.99");
        assertEquals("$4.99 a month for the first 3 months, then $9.99 a month, billed monthly", price(paywall));
        assertEquals("$9.99", prefs.getMonth3Subscription());

        paywall.findViewById(R.id.switch_week_plan).performClick();
        assertEquals("$4.99 per week", price(paywall));

        paywall.findViewById(R.id.termsText).performClick();
        Intent link = shadowOf(paywall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.policy_url), link.getDataString());

        ShadowLog.clear();
        paywall.findViewById(R.id.skipText).performClick();
        assertTrue(paywall.isFinishing());
        // the back handler that logs the close event ran once
        assertEquals(1, ShadowLog.getLogsForTag("PremiumActivity").stream().filter(l -> l.msg.equals("handleBackPressed")).count());

        // Offline the paywall offers the quarter plan only.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("3 days free, then $24.99 billed every 3 months", price(open(null, "$24.99")));
    }

    @Test
    public void buyStaysUnpaidUnlessTheStoreSellsAndThenVerificationRefusesWithoutKey() {
        PlayStore.markPurchase("subscription_week");
        PremiumActivity paywall = open(null, "$9.99");

        // The 3-month plan: nobody pays for it in the store.
        paywall.findViewById(R.id.subscribesBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(logged("not verified"));
        assertFalse(prefs.isPremium());

        paywall.findViewById(R.id.switch_week_plan).performClick();
        paywall.findViewById(R.id.subscribesBtn).performClick();
        await(() -> logged("No billing key: purchase not verified"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(prefs.isPremium());
        assertFalse(paywall.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pauseStopsTheButtonPulse() {
        ActivityController<PremiumActivity> screen = Robolectric.buildActivity(PremiumActivity.class).setup();
        View button = screen.get().findViewById(R.id.subscribesBtn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // As a device's draw does, the running half reports its end through the main handler.
        button.getAnimation().setListenerHandler(new Handler(Looper.getMainLooper()));
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(button.getAnimation());
    }

    @Test
    public void drivePaywallClosesOnBackAndOnTheUpArrow() {
        DrivePremium paywall = Robolectric.buildActivity(DrivePremium.class).setup().get();
        paywall.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(paywall.isFinishing());

        paywall = Robolectric.buildActivity(DrivePremium.class).setup().get();
        shadowOf(paywall).clickMenuItem(android.R.id.home);
        assertTrue(paywall.isFinishing());
    }
}
