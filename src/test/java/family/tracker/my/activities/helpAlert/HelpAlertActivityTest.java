/*
 * Drives the help-alert screen under Robolectric against the ApiServerRule server. The test first
 * logs this device in and stores the token and user id as the app's session. It then opens the
 * screen the way the main screen's drawer item does. The frames helper moves the paused main
 * looper on in 16 ms steps and samples the countdown's fade so its listener runs, and the
 * countdown helper reads the shown digit. One run cancels after three seconds and checks that no
 * toast appears. The other lets the countdown reach zero and checks that exactly one SOS carrying
 * this user's id reaches the server.
 */
package family.tracker.my.activities.helpAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPreferences;
import family.tracker.my.R;
import family.tracker.my.activities.main.MainActivity;
import standin.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class HelpAlertActivityTest {

    /**
     * The rule must be a public field for JUnit to apply it around each test; login, userId and
     * server() all go through it.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** The help alert screen as the main screen's drawer item opens it. */
    private static HelpAlertActivity openFromDrawer() {
        // setup() takes MainActivity through create, start and resume, so its navigation menu
        // exists before the item is triggered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Help_Alert, 0);
        // The drawer item only starts an intent, which Robolectric records instead of launching,
        // so the help screen is built from that recorded intent with whatever extras the drawer
        // put on it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HelpAlertActivity.class, intent).setup().get();
    }

    /**
     * Moves the clock on frame by frame. Robolectric draws nothing, so each frame the test draws
     * the countdown's fade as the display would (that runs its listener).
     */
    private static void frames(HelpAlertActivity activity, int ms) {
        TextView countdown = activity.findViewById(R.id.countdown);
        // Each step is 16 ms, about one frame at 60 Hz, and the last step may overshoot: ms=3000
        // gives 188 steps (3008 ms), 9500 gives 594 steps (9504 ms) and 1000 gives 63 steps (1008
        // ms).
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (countdown.getAnimation() != null) {
                // Sampling at the current animation time lets a fade that has run its length end
                // and call its listener.
                countdown.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
        }
    }

    private static String countdown(HelpAlertActivity activity) {
        return ((TextView) activity.findViewById(R.id.countdown)).getText().toString();
    }

    @Test
    public void sosIsSentAtTheEndOfTheCountdownAndNotOnCancel() {
        // Frames come only as the clock moves on: the circles pulse without end.
        ShadowChoreographer.setPaused(true);
        // The app reads its session from these preferences, so the token and id are stored before
        // any screen opens; the server later reports myId as the SOS sender.
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        String token = api.login(prefs.getDeviceId());
        long myId = api.userId(token);
        prefs.setSecretKey(token);
        prefs.setUserId(myId);

        HelpAlertActivity cancelled = openFromDrawer();
        frames(cancelled, 3000);
        cancelled.findViewById(R.id.cancel_button).performClick();
        // The clock then runs well past the full countdown, so a countdown left running would have
        // ended and shown a toast, which the zero toast count rules out.
        frames(cancelled, 9000);
        assertTrue(cancelled.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        HelpAlertActivity activity = openFromDrawer();
        // After 9504 ms the screen still reads 1 and stays open; the next 1008 ms bring it to 0,
        // show the alert_sent toast and finish it.
        frames(activity, 9500);
        assertEquals("1", countdown(activity));
        assertFalse(activity.isFinishing());
        frames(activity, 1000);
        assertEquals("0", countdown(activity));
        assertEquals(activity.getString(R.string.alert_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The SOS request completes off the test thread, so the test polls until the server has
        // recorded it, then checks there is exactly one.
        ApiServerRule.await(() -> !api.server().sosSignals().isEmpty());
        assertEquals(1, api.server().sosSignals().size());
        assertEquals(myId, api.server().sosSignals().get(0).get("user").getAsLong());
    }
}
