package family.tracker.my.activities.emailRegistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import family.tracker.my.R;
import family.tracker.my.activities.Screens;
import family.tracker.my.activities.locationRequest.LocationRequestActivity;
import family.tracker.my.activities.onboarding.RegistrationViewPager;
import standin.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class EmailRegistrationTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule(null, "anna@example.com:secret");

    /**
     * Fills both fields and presses Next; each attempt reuses the same screen.
     */
    private static void signIn(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email_edit)).setText(email);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        screen.findViewById(R.id.buttonNext).performClick();
    }

    @Test
    public void signInShowsTheRefusalOrGoesOnToTheLocationRequest() {
        // launch needs an activity to start from, so a bare one is built; the pager's start is
        // only recorded, and Screens.open then runs it.
        RegistrationViewPager.launch(Robolectric.buildActivity(Activity.class).setup().get());
        RegistrationViewPager onboarding = Screens.open(Screens.nextStarted());
        onboarding.findViewById(R.id.accountExist).performClick();
        EmailRegistration screen = Screens.open(Screens.nextStarted());

        signIn(screen, "anna@example.com", "wrong");
        ApiServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String refusal = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(refusal, refusal.contains("wrong email or password"));
        // A refused sign-in leaves the user on this screen.
        assertNull(Screens.nextStarted());

        signIn(screen, "anna@example.com", "secret");
        // A one-element array lets the lambda keep the intent it polled, since a captured local
        // must be effectively final.
        Intent[] next = {null};
        // nextStarted consumes the recorded start, so the intent is kept the moment it appears.
        ApiServerRule.await(() -> (next[0] = Screens.nextStarted()) != null);
        assertEquals(LocationRequestActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Registration", next[0].getStringExtra("way"));
    }
}
