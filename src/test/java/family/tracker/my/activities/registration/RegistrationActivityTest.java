/*
 * Tests the two-step registration, name first and then phone, against ApiServerRule's server.
 * openPhoneStep first runs the same getMyUser login as the splash and blocks on its Result. This
 * gives the device a user id in AppPreferences before RegistrationActivity starts from a plain
 * activity, gets the name "Anna" and a press on Next. The tests then pick a country and number and
 * check the stored user, check that a two-digit number brings a dialog and sends nothing, and
 * check that Back from either step finishes the activity.
 */
package family.tracker.my.activities.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;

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
import family.tracker.my.activities.Screens;
import standin.ApiServerRule;
import standin.Result;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponseGetUser;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    /**
     * The app's preferences singleton: the device id is read from it, and the user id and phone
     * written by the app are checked through it.
     */
    private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

    /** Logs the device in as the splash does, opens registration and passes the name step. */
    private RegistrationActivity openPhoneStep() {
        // The login runs before registration so the server already has a user for this device;
        // Result.await blocks until the callback has answered.
        Result<ResponseGetUser> login = new Result<>();
        FamilyNetworkManager.getInstance(RuntimeEnvironment.getApplication()).getMyUser(prefs.getDeviceId(), login);
        login.await();

        RegistrationActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        // Opens the intent that RegistrationActivity.start fired from the plain activity.
        RegistrationActivity activity = Screens.open(Screens.nextStarted());
        ((EditText) activity.findViewById(R.id.name_edit)).setText("Anna");
        activity.findViewById(R.id.buttonNext).performClick();
        // Idling runs the switch from the name step to the phone step before the caller uses the
        // phone field.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void nameThenPhoneRegistersTheUser() {
        RegistrationActivity activity = openPhoneStep();
        activity.findViewById(R.id.linerCountry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The country dialog is clicked by position, so the index of the "BY" entry is looked up
        // in the same list CountryMaster provides.
        int belarus = CountryMaster.getInstance(activity).getCountries()
                .indexOf(CountryMaster.getInstance(activity).findByIsoCode("BY"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(belarus);
        ((EditText) activity.findViewById(R.id.phone)).setText("294911911");
        activity.findViewById(R.id.buttonNext).performClick();

        // Registration answers asynchronously, so the test waits for the activity to finish before
        // reading the server.
        ApiServerRule.await(activity::isFinishing);
        JsonObject user = api.server().user(prefs.getUserId());
        assertEquals("Anna", user.get("name").getAsString());
        // The chosen country's code is put in front of the typed digits: "294911911" is stored as
        // "+375294911911", on the server and in prefs.
        assertEquals("+375294911911", user.get("phone").getAsString());
        assertEquals("+375294911911", prefs.getPhone());
    }

    @Test
    public void wrongPhoneIsRefusedWithItsMessageAndNothingSent() {
        RegistrationActivity activity = openPhoneStep();
        ((EditText) activity.findViewById(R.id.phone)).setText("12");
        activity.findViewById(R.id.buttonNext).performClick();
        // Idling lets the refusal dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message starts with the localized "number is not correct" text and ends with the
        // number as typed, here "12".
        assertTrue(message, message.startsWith(activity.getString(R.string.registration_number_is_not_correct)));
        assertTrue(message, message.endsWith("12"));
        assertFalse(activity.isFinishing());
        // The server's user record still has no phone, so nothing was sent.
        assertFalse(api.server().user(prefs.getUserId()).has("phone"));
    }

    /** Back pressed and released while the step's field has the focus. */
    private static void pressBack(RegistrationActivity activity, int field) {
        assertTrue(activity.findViewById(field).hasFocus());
        // A down and then an up event, as a hardware Back sends them, both go through
        // dispatchKeyEvent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backLeavesRegistrationFromEitherStep() {
        RegistrationActivity phoneStep = openPhoneStep();
        pressBack(phoneStep, R.id.phone);
        assertTrue(phoneStep.isFinishing());

        // The name step is opened directly, without the login that openPhoneStep does, and its
        // field takes focus.
        RegistrationActivity nameStep = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
        pressBack(nameStep, R.id.name_edit);
        assertTrue(nameStep.isFinishing());
    }
}
