/*
 * Runs a registration screen that collects a name and a phone number, checks the number against
 * the chosen country with libphonenumber, posts it through FamilyNetworkManager and then opens
 * MainActivity. onCreate builds the views, loads the country list and preselects the device's
 * country. Both the Next button and the Enter key on the phone field lead to submit, which
 * validates the input and calls registerPhone. The request's callback either stores the name and
 * phone and moves on, or dismisses the progress dialog and shows a toast. The selected country is
 * shared state, written only through onCountrySelected and read by submit and formatPhoneNumber.
 */
package family.tracker.my.activities.registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import family.tracker.my.R;
import family.tracker.my.activities.main.MainActivity;

import analytics.AnalyticsTracker;

import tracker.tech.library.network.FamilyNetworkManager;

import app.callback.HTrackCallback;

import app.country.Country;
import app.country.CountryPickerDialog;
import app.country.CountryMaster;

import ui.dialog.DialogHelper;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import tracker.location.model.SdkError;
import tracker.location.model.ApiResponse;

import app.util.AnalyticsNames;
import app.util.AppUtils;

import app.core.AppPreferences;
import app.core.StringUtils;

import tracker.tech.library.network.models.ResponseGetUser;

public class RegistrationNewActivity extends AppCompatActivity implements View.OnTouchListener, CountryPickerDialog.Listener {

    EditText nameEdit;
    EditText phoneEdit;
    Button nextButton;
    ImageView countryFlag;
    LinearLayout countryLayout;
    TextView countryPrefix;
    AppPreferences preferences;
    /**
     * Null until onCountrySelected runs, either from selectDeviceCountry finding a match or from
     * the user picking a country in the dialog.
     */
    Country selectedCountry;
    CountryPickerDialog countryPickerDialog;
    ProgressDialog progressDialog;
    /**
     * Created on the first call to formatPhoneNumber and reused after that.
     */
    PhoneNumberUtil phoneUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_phone_and_name);
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent(AnalyticsNames.registrationName);
        initViews();
        // Order matters here: initCountryPicker fills the static CountryPickerDialog.countries
        // that selectDeviceCountry loops over, and initViews must come first because
        // onCountrySelected writes to the flag and prefix views.
        initCountryPicker();
        selectDeviceCountry();
    }

    private void initCountryPicker() {
        // The list goes into a static field on the dialog class, so it is shared with every other
        // user of that field.
        CountryPickerDialog.countries = CountryMaster.getInstance(getApplicationContext()).getCountries();
        countryPickerDialog = CountryPickerDialog.newInstance(CountryPickerDialog.countries);
        countryPickerDialog.setListener(this);
    }

    private void initViews() {
        nameEdit = findViewById(R.id.name_edit);
        phoneEdit = findViewById(R.id.phone);

        nameEdit.requestFocus();
        InputMethodManager inputMethodManager
                = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type into the name field, which has just
        // taken focus.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        nextButton = findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(this::onNextClick);

        countryLayout = findViewById(R.id.linerCountry);
        countryFlag = findViewById(R.id.countryFlag);
        countryPrefix = findViewById(R.id.prefixCountry);


        countryLayout.setOnClickListener(this::onCountryClick);

        preferences = AppPreferences.getInstance(getApplicationContext());

        phoneEdit.setOnKeyListener(this::onPhoneKey);
    }

    private void onNextClick(View view) {
        submit();
    }

    private void onCountryClick(View view) {
        countryPickerDialog.show(getFragmentManager(), "TAG");
    }

    private boolean onPhoneKey(View view, int keyCode, KeyEvent event) {
        // Returning true for any action other than key-down consumes the matching key-up events
        // for every key, not only Enter.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
        // Enter is routed through the button's click, so it takes the same path as a tap on Next.
        // Other key-down events return false and are left for the EditText to handle.
        if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
            nextButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    // Returns the number in E.164 format, or null if it cannot be parsed or is not valid for the selected country.
    public String formatPhoneNumber(String str) {
        // The library instance is fetched only once and kept in the field.
        if (phoneUtil == null) {
            phoneUtil = PhoneNumberUtil.getInstance();
        }
        PhoneNumber number = null;
        try {
            // Because submit passes a string that starts with "+", the country code comes from the
            // string itself. The region only serves as the default, and the next check is what
            // ties the number to the selected country.
            number = phoneUtil.parse(str, selectedCountry.getIsoCode());
            String phone = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            boolean isValid = phoneUtil.isValidNumberForRegion(number, selectedCountry.getIsoCode());
            if (isValid) return phone;
        } catch (NumberParseException e) {
            // A parse failure is only logged, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCountrySelected(Country country) {
        selectedCountry = country;
        countryFlag.setImageResource(selectedCountry.getFlagResId());
        countryPrefix.setText("+" + selectedCountry.getDialCode());
    }

    public void submit() {
        if (StringUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.registration_enter_name), Toast.LENGTH_LONG).show();
        } else if (StringUtils.isEmpty(phoneEdit.getText())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.registration_enter_phone), Toast.LENGTH_LONG).show();
        } else {
            // The dial code goes in with its "+", and the result is parsed relative to the
            // selected region. For example, dial code 44 and typed digits 7700900123 give
            // "+447700900123".
            String phone = formatPhoneNumber("+" + selectedCountry.getDialCode() + phoneEdit.getText().toString());
            if (phone == null) {
                // The message shows a "+XXXXXXXXXXXX" pattern followed by the exact string the
                // user entered, with its dial code.
                new DialogHelper(this).showMessage(getResources().getString(R.string.registration_number_is_not_correct) + "\n+XXXXXXXXXXXX\n+" + selectedCountry.getDialCode() + phoneEdit.getText().toString());
                return;
            }
            // The name is stored before the request is sent, and registerPhone reads it back from
            // preferences.
            preferences.setName(nameEdit.getText().toString());
            registerPhone(phone);
        }
    }

    private void registerPhone(final String phone) {
        // The dialog is not cancelable, which blocks another submit while the request runs. It is
        // dismissed on error by showError, and on success before the activity finishes.
        showProgress(true);
        AppUtils.hideKeyboard(this, phoneEdit);
        // This token is the name just saved in submit. It goes in as the first argument to
        // postUserId and is written again in onSuccess.
        final String token = preferences.getName();
        try {
            FamilyNetworkManager.getInstance(this).postUserId(token, phone, AppPreferences.getInstance(this).getDeviceId(), new HTrackCallback<ResponseGetUser>(this) {
                @Override
                public void onError(SdkError error) {
                    showError(error.getMessage());
                }

                @Override
                public void onSuccess(ApiResponse<ResponseGetUser> response) {
                    // The name and phone are only stored once the server call has succeeded, and
                    // the progress dialog is dismissed before navigating.
                    preferences.setName(token);
                    preferences.setPhone(phone);
                    showProgress(false);
                    openMainActivity();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            showError(ex.getMessage());
        }
    }

    /**
     * Passing true creates a new dialog each time and replaces the field. Passing false dismisses
     * only the most recent one, and the null check covers a dismiss before any dialog has been
     * shown.
     */
    private void showProgress(boolean block) {
        if (block) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.registration_update_profile));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Called from the network callback and from the catch block in registerPhone, so the dialog is
     * always closed before the toast appears.
     */
    public void showError(String msg) {
        showProgress(false);
        Toast.makeText(RegistrationNewActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    public void openMainActivity() {
        Intent intent = new Intent(RegistrationNewActivity.this, MainActivity.class);
        // Marks the launch source by passing the value "Registration" under the key "FROM".
        intent.putExtra("FROM", "Registration");
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish();
    }

    public void selectDeviceCountry() {
        // An empty code, or one that matches no country, returns without selecting anything.
        // Otherwise the first ISO code that matches, ignoring case, is applied through
        // onCountrySelected.
        String countryCode = AppUtils.getCountryCode(this);
        if (StringUtils.isEmpty(countryCode)) {
            return;
        }
        for (Country country : CountryPickerDialog.countries) {
            if (country.getIsoCode().equalsIgnoreCase(countryCode)) {
                onCountrySelected(country);
                break;
            }
        }
    }
}
