/*
 * Drives registration to the phone step and checks what PhoneSkipFragment does with a number typed
 * for a chosen country. Valid numbers are stored in preferences and on the server in E.164 form, a
 * plus sign then the dial code then the national number. Invalid ones raise an alert quoting the
 * number and leave the server's phone unchanged. The test first gives this device an account, then
 * enters a name and presses Next to reach the fragment, which the helpers share through the phone
 * field.
 */
package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.Objects;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.AppPreferences;
import app.country.CountryMaster;
import family.tracker.my.R;
import family.tracker.my.activities.registration.RegistrationActivity;
import standin.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class PhoneSkipFragmentTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    private PhoneSkipFragment phone;

    @Test
    public void phoneIsSentAsE164ForItsCountryOrRefused() {
        // The account and its key go into preferences before the activity is built, so requests it
        // makes carry this device's key.
        prefs.setSecretKey(api.login(prefs.getDeviceId()));
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText("Anna");
        activity.findViewById(R.id.buttonNext).performClick();
        // Runs the queued main-thread work so the fragment shown after Next is attached before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        phone = (PhoneSkipFragment) activity.getSupportFragmentManager().findFragmentByTag(PhoneSkipFragment.TAG);

        assertSent("US", "2025550123", "+12025550123");
        assertSent("BY", "294911911", "+375294911911");
        assertSent("DE", "15123456789", "+4915123456789"); // the dial code once, not "+4949..."
        assertRefused("US", "294911911");   // too short for the US
        assertRefused("US", "abc");         // no number at all
        assertRefused("BY", "2025550123");  // a US number is no Belarusian one
    }

    private void type(String isoCode, String typed) {
        phone.onCountrySelected(CountryMaster.getInstance(phone.getContext()).findByIsoCode(isoCode));
        ((EditText) phone.getView().findViewById(R.id.phone)).setText(typed);
        phone.validatePhone();
    }

    private void assertSent(String isoCode, String typed, String expected) {
        String before = prefs.getPhone();
        type(isoCode, typed);
        // Saving is asynchronous, so this waits until the stored phone differs from its earlier
        // value; each assertSent must therefore send a new number, since a repeated one would show
        // no change.
        ApiServerRule.await(() -> !Objects.equals(before, prefs.getPhone()));
        assertEquals(expected, prefs.getPhone());
        assertEquals(expected, api.server().user(prefs.getUserId()).get("phone").getAsString());
    }

    private void assertRefused(String isoCode, String typed) {
        // Read before typing, so the last check shows that the refused number reached no server.
        String sent = api.server().user(prefs.getUserId()).get("phone").getAsString();
        type(isoCode, typed);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        String dialCode = CountryMaster.getInstance(phone.getContext()).findByIsoCode(isoCode).getDialCode();
        // The message ends with a newline and the number as typed behind the dial code, e.g. US
        // and 294911911 give "\n+1294911911".
        assertTrue(message, message.endsWith("\n+" + dialCode + typed));
        // Lets any queued work run before the server is read again, so a send that slipped through
        // would show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, api.server().user(prefs.getUserId()).get("phone").getAsString());
    }
}
