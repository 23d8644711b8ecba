package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.country.CountryMaster;
import family.tracker.my.activities.registration.RegistrationActivity;

@RunWith(RobolectricTestRunner.class)
public class PhoneSkipFragmentTest {

    @Test
    public void phoneIsE164ForItsCountryOrRefused() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.onNextClicked();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneSkipFragment phone = (PhoneSkipFragment) activity.getSupportFragmentManager().findFragmentByTag(PhoneSkipFragment.TAG);
        CountryMaster countries = CountryMaster.getInstance(activity);

        // validatePhone hands on the dial code and the input, without a plus sign.
        phone.onCountrySelected(countries.findByIsoCode("US"));
        assertEquals("+12025550123", phone.normalizePhone("1" + "2025550123"));
        assertNull(phone.normalizePhone("1" + "294911911"));   // too short for the US
        assertNull(phone.normalizePhone("1" + "abc"));         // no number at all
        phone.onCountrySelected(countries.findByIsoCode("BY"));
        assertEquals("+375294911911", phone.normalizePhone("375" + "294911911"));
        assertNull(phone.normalizePhone("375" + "2025550123")); // a US number is no Belarusian one
    }
}
