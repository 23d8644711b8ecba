/*
 * Drives the three-page onboarding pager from its first page to the main screen and checks what it
 * logs on the way. An Analyst that records every event name replaces the app's one before launch.
 * The test then opens the pager from the intent that RegistrationViewPager.launch started.
 * clickNext presses Next only on the fragment whose page number equals the pager's current item,
 * then drains the main looper. Between pages no activity may start. The last page is clicked
 * twice: each click starts MainActivity, yet the onboarding flag ends false and the boarding-pass
 * event is counted only once.
 */
package family.tracker.my.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import analytics.purchase.Analyst;
import app.core.AppPreferences;
import app.util.AnalyticsNames;
import family.tracker.my.MainApplication;
import family.tracker.my.R;
import family.tracker.my.activities.Screens;
import family.tracker.my.activities.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationViewPagerTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Filled by the Analyst installed in the test; duplicates stay in the list, so the final
     * frequency check can tell one log from two.
     */
    private final List<String> events = new ArrayList<>();

    /** Clicks "Next" on the page the pager shows. */
    private static void clickNext(RegistrationViewPager pager) {
        for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
            // The fragment manager can hold more than one page fragment at once, so matching
            // "arg_page_number" to the current item keeps a click from reaching a page that isn't
            // showing.
            if (page.requireArguments().getInt("arg_page_number") == pager.viewPager.getCurrentItem()) {
                page.requireView().findViewById(R.id.buttonNext).performClick();
            }
        }
        // Idling runs the work the click posted, such as the page change or the activity start,
        // before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextWalksThePagesToTheMainScreenLoggingThePassOnce() {
        // Installed before launch so the events logged during the whole flow land in the list;
        // setEnabled is left empty.
        app.setAnalyst(new Analyst() {
            @Override
            public void setEnabled(boolean enabled) {
            }

            @Override
            public void logEvent(String event) {
                events.add(event);
            }
        });
        RegistrationViewPager.launch(Robolectric.buildActivity(Activity.class).setup().get());
        RegistrationViewPager pager = Screens.open(Screens.nextStarted());

        // On pages 0 and 1 Next advances by exactly one page and starts nothing, so
        // Screens.nextStarted gives null each time.
        for (int page = 0; page < 2; page++) {
            assertEquals(page, pager.viewPager.getCurrentItem());
            clickNext(pager);
            assertEquals(null, Screens.nextStarted());
        }
        assertEquals(2, pager.viewPager.getCurrentItem());
        clickNext(pager);
        clickNext(pager); // the last page finishes onboarding again
        // Each of the two last-page clicks started one MainActivity intent, and both are read back
        // in order with the same FROM extra.
        for (int run = 0; run < 2; run++) {
            Intent main = Screens.nextStarted();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("ViewPageFragment", main.getStringExtra("FROM"));
        }
        assertFalse(AppPreferences.getInstance(app).isShowOnboarding());
        assertEquals(1, Collections.frequency(events, AnalyticsNames.onboardingBoardingPass));
    }
}
