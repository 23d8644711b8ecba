/*
 * Lets the user set their phone number. A country picker supplies the dial code, and the typed
 * digits are joined to it and checked with libphonenumber against the selected country. A valid
 * number is sent in E.164 form through FamilyNetworkManager.setPhone. onActivityCreated first runs
 * initViews, which binds the views, loads the country list and preferences, and then
 * detectCountry, which picks the starting country. An invalid number opens a dialog showing the
 * expected format. A successful request stores the phone from the response and leaves through the
 * back dispatcher; errors close the progress dialog and show a toast.
 */
package app.registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AnalyticsNames;
import app.util.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.core.AppPreferences;
import app.core.StringUtils;
import app.core.Logger;

import family.tracker.my.R;

import java.util.ArrayList;

import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponseGetUser;

import analytics.AnalyticsTracker;
import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;
import app.callback.HTrackCallback;
import app.country.Country;
import app.country.CountryMaster;
import app.country.CountryPickerDialog;
import ui.dialog.DialogHelper;

public class PhoneFragment extends Fragment implements View.OnTouchListener, CountryPickerDialog.Listener {

    public static final String TAG = "o";

    private View rootView;

    private static PhoneFragment instance;
    EditText phoneEdit;
    Button nextButton;
    TextView countryPrefix;
    LinearLayout countryLayout;
    CountryPickerDialog countryPicker;
    /**
     * Loaded in setupCountryPicker and used both by the picker dialog and by detectCountry's
     * search.
     */
    ArrayList<Country> countries;
    ImageView countryFlag;
    /**
     * Must be set before normalizePhone or validatePhone run; detectCountry sets it during
     * onActivityCreated.
     */
    Country selectedCountry;
    AppPreferences preferences;
    String phoneInput = "";
    /**
     * Created on first use in normalizePhone and reused for later calls.
     */
    PhoneNumberUtil phoneUtil = null;
    ProgressDialog progressDialog;

    public FirebaseAnalytics analytics;
    Bundle arguments = new Bundle();

    private void initViews() {
        phoneEdit = rootView.findViewById(R.id.phone);
        phoneEdit.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with a forced show, so it opens together with the focused
        // phone field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        phoneEdit.setOnKeyListener((v, keyCode, event) -> onPhoneKey(v, keyCode, event));
        nextButton = rootView.findViewById(R.id.next_button);
        countryLayout = rootView.findViewById(R.id.linerCountry);

        countryFlag = rootView.findViewById(R.id.countryFlag);
        countryPrefix = rootView.findViewById(R.id.prefixCountry);

        countryLayout.setOnClickListener((v) -> openCountryPicker(v));
        nextButton.setOnClickListener((v) -> onNextClicked(v));

        // Must run before detectCountry, which loops over the countries list this fills.
        setupCountryPicker();

        preferences = AppPreferences.getInstance(getContext().getApplicationContext());
    }


    public static PhoneFragment newInstance() {
        instance = new PhoneFragment();
        return instance;
    }

    /**
     * The picker is built from the same country list that detectCountry searches, and it reports
     * choices back through onCountrySelected.
     */
    private void setupCountryPicker() {
        CountryMaster countryMaster = CountryMaster.getInstance(getContext().getApplicationContext());
        countries = countryMaster.getCountries();

        countryPicker = CountryPickerDialog.newInstance(countries);
        countryPicker.setListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_registration_phone, container, false);
        // The static instance is set here and in newInstance, and cleared in onDestroy.
        instance = this;

        analytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        AnalyticsTracker.getInstance(getContext()).logEvent(AnalyticsNames.registrationPhoneFragment);



        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        detectCountry();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;

    }


    public void goBack() {
        if (getActivity() != null) {
            getActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Returns the E.164 string only when libphonenumber both parses the input and judges it valid
     * for the selected country's region; otherwise it returns null. The region code is only the
     * parsing fallback, because input that starts with a plus is read by its own dial code. For
     * example, dial code 49 with typed 301234567 gives +49301234567, which comes back if it is
     * valid for region DE and as null if it is not.
     */
    public String normalizePhone(String str)
    {
        if (phoneUtil == null) {
            phoneUtil = PhoneNumberUtil.getInstance();
        }

        try {

            PhoneNumber phoneNumber = phoneUtil.parse(str, selectedCountry.getIsoCode());
            // The number is formatted before the validity check, and the formatted string is
            // discarded when the check fails.
            String number = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            boolean valid = phoneUtil.isValidNumberForRegion(phoneNumber, selectedCountry.getIsoCode());
            if (valid) {
                return number;
            }
            else
            {
                return null;
            }

        }catch (NumberParseException e)
        {
            // Unparseable input is logged and reported as null, so callers treat it the same as an
            // invalid number.
            e.printStackTrace();
            Logger.error(TAG, e.getMessage(), e);
            return null;
        }
    }


    //region Events

   private void openCountryPicker(View view)
   {
       // Shown through the activity's framework fragment manager under the literal tag "TAG".
       countryPicker.show(getActivity().getFragmentManager(), "TAG");
   }



    /**
     * Returns true for every event, so any view this listener is attached to consumes all of its
     * touches.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }


    private void onNextClicked(View view) {
        validatePhone();
    }


    private boolean onPhoneKey(View v, int keyCode, KeyEvent event) {
        // Back is handled on key down only; its other events are consumed by the filter below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getActivity().getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            nextButton.performClick();
            return true;
        }else {
            return false;
        }
    }

    //endregion



    @Override
    public void onCountrySelected(Country country) {
        // Runs for picker choices and for detectCountry alike. It updates the region field that
        // normalizePhone uses, the flag and prefix views, and the saved country code (ISO, not
        // dial code).
        selectedCountry = country;
        countryFlag.setImageResource(country.getFlagResId());

        countryPrefix.setText("+" + country.getDialCode());

        AppPreferences.getInstance(getContext()).setCountryCode(country.getIsoCode());
    }

    public void validatePhone() {

        if(StringUtils.isEmpty(phoneEdit.getText())) {
            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.registration_enter_phone), Toast.LENGTH_LONG).show();
        } else {
            // The dial code goes in with its plus sign, and the result is parsed against the
            // selected country's region.
            String number =  normalizePhone("+" + selectedCountry.getDialCode() + phoneEdit.getText().toString());
            // A null result covers both unparseable and region-invalid input. The dialog shows the
            // error text, a sample format line and the number as it was assembled, and nothing is
            // sent.
            if (number == null)
            {
                DialogHelper helper = new DialogHelper(getActivity());
                String text = getResources().getString(R.string.registration_number_is_not_correct) + "\n+XXXXXXXXXXXX\n+" +
                        selectedCountry.getDialCode() + phoneEdit.getText().toString();

                helper.showMessage(text);
                return;
            }

            submitPhone(number);
        }
    }


    public void showError(String message)
    {
        showProgress(false);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the keyboard and opens the progress dialog before the request; the dialog is closed
     * either in onSuccess or through showError.
     */
    private void submitPhone(String phoneNumber)
    {
        AppUtils.hideKeyboard(getContext(), phoneEdit);
        showProgress(true);

        // Catches exceptions thrown while the request is being started; the error toast is shown
        // only when the view was inflated.
        try {
            FamilyNetworkManager.getInstance(getContext()).setPhone(phoneNumber,
                    new HTrackCallback<ResponseGetUser>(this) {
                        @Override
                        public void onError(SdkError error) {
                            showError(error.getMessage());
                        }

                        @Override
                        public void onSuccess(ApiResponse<ResponseGetUser> response) {
                            showProgress(false);
                            // Saves the phone returned in the response body, not the locally
                            // normalized string.
                            preferences.setPhone(response.getBody().getData().getPhone());
                            goBack();
                        }
                    });
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(TAG, e.getMessage(), e);
            if (rootView != null)
                showError(e.getMessage());
        }
    }

    /**
     * Each true call builds and shows a new non-cancelable dialog and replaces the field; a false
     * call dismisses the one last stored, if there is one.
     */
    private void showProgress(boolean value)
    {
        if (value)
        {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.registration_update_profile));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }else {
            if (progressDialog != null)
                progressDialog.dismiss();

        }

    }


    /**
     * With no detected code or no matching country, CountryMaster's default country is selected,
     * as in PhoneSkipFragment.
     */
    public void detectCountry()
    {
        String countryCode = AppUtils.getCountryCode(getContext());
        boolean detected = false;
        if (!StringUtils.isEmpty(countryCode)) {
            Country country;

            // The first country whose ISO code matches case-insensitively wins, in the order
            // CountryMaster returns them.
            for (int i = 0; i < countries.size(); i++) {
                country = countries.get(i);

                if (country.getIsoCode().equalsIgnoreCase(countryCode)) {
                    onCountrySelected(country);
                    detected = true;
                    break;
                }
            }
        }
        if (!detected) {
            onCountrySelected(CountryMaster.getInstance(getContext()).getDefaultCountry());
        }
    }


}
