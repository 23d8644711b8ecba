/*
 * Completes registration by posting the stored user name, a phone number and the device id through
 * FamilyNetworkManager.postUserId, then asking RegistrationActivity to finish registration. The
 * number is built as in PhoneFragment: a country, detected in onActivityCreated after initViews
 * loads the list, supplies the dial code, and libphonenumber must judge the joined number valid
 * for that country. The next button, Enter and the skip text all run the same validatePhone. That
 * method submits a fixed placeholder when the field is empty, so skipping still posts a record. A
 * progress dialog covers the request and is dropped in onPause.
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
import android.widget.FrameLayout;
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
import family.tracker.my.activities.registration.RegistrationActivity;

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

public class PhoneSkipFragment extends Fragment implements View.OnTouchListener, CountryPickerDialog.Listener {

    public static final String TAG = "k";

    private View rootView;

    /**
     * Set in newInstance and onCreateView, and cleared in onDestroy.
     */
    private static PhoneSkipFragment instance;
    EditText phoneEdit;
    Button nextButton;
    TextView skipText;
    TextView countryPrefix;
    ImageView countryFlag;
    LinearLayout countryLayout;

    CountryPickerDialog countryPicker;
    ArrayList<Country> countries;
    Country selectedCountry;
    AppPreferences preferences;
    /**
     * Holds the chosen number between the branch that picks it and the null check in
     * validatePhone; submitPhone receives it as a parameter that shadows this field.
     */
    String phoneNumber;
    String phoneInput = "";

    PhoneNumberUtil phoneUtil = null;

    public FirebaseAnalytics analytics;
    Bundle arguments = new Bundle();

    ProgressDialog progressDialog = null;

    private void initViews() {

        skipText = rootView.findViewById(R.id.skipText);

        // The cast assumes skipText sits directly inside a FrameLayout; any other parent makes it
        // fail.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) skipText.getLayoutParams();
        // Margins (left, top, right, bottom) in pixels
        int defaultTop = (int)AppUtils.getStatusBarHeight(getContext()) + 16;
        // The margins are changed on the existing params object; with a 72-pixel status bar the
        // top margin becomes 88.
        layoutParams.setMargins(0, defaultTop, 0, 0);

        phoneEdit = rootView.findViewById(R.id.phone);
        phoneEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with a forced show, so it opens together with the focused
        // phone field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        phoneEdit.setOnKeyListener((view, keyCode, event) -> onPhoneKey(view, keyCode, event));

        nextButton = rootView.findViewById(R.id.buttonNext);
        countryLayout = rootView.findViewById(R.id.linerCountry);
        countryFlag = rootView.findViewById(R.id.countryFlag);
        countryPrefix = rootView.findViewById(R.id.prefixCountry);

        countryLayout.setOnClickListener((view) -> openCountryPicker(view));
        nextButton.setOnClickListener((view) -> onNextClicked(view));
        skipText.setOnClickListener((view) -> onSkipClicked(view));

        // Fills countries, which detectCountry then loops over. onActivityCreated therefore has to call initViews
        // before detectCountry.
        setupCountryPicker();

        preferences = AppPreferences.getInstance(getContext().getApplicationContext());
    }


    public static PhoneSkipFragment newInstance() {
        instance = new PhoneSkipFragment();
        return instance;
    }

    private void setupCountryPicker() {
        CountryMaster countryMaster = CountryMaster.getInstance(getContext().getApplicationContext());
        countries = countryMaster.getCountries();

        countryPicker = CountryPickerDialog.newInstance(countries);
        countryPicker.setListener(this);
    }


    /**
     * Only Enter's non-down events are consumed, so Enter clicks next once, on key down. Back and
     * other keys are not handled here and pass on to the EditText and the activity.
     */
    private boolean onPhoneKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return keyCode == KeyEvent.KEYCODE_ENTER;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            nextButton.performClick();
            return true;
        }else {
            return false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_registration_phone_new, container, false);
        instance = this;

        analytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        AnalyticsTracker.getInstance(getContext()).logEvent(AnalyticsNames.registrationPhone);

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

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses a showing dialog and drops the reference, so a later showProgress(false) from
        // a late callback finds nothing to close.
        if (progressDialog != null &&  progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }


    /**
     * Skipped while detached; otherwise it assumes the host is a RegistrationActivity.
     */
    public void finishRegistration() {
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).finishRegistration();
        }
    }

    /**
     * Works as in PhoneFragment: returns E.164 only when parsing succeeds and the number is valid
     * for the selected region. Parse failures are logged and give null.
     */
    public String normalizePhone(String str)
    {
        if (phoneUtil == null) {
            phoneUtil = PhoneNumberUtil.getInstance();
        }

        try {

            PhoneNumber phoneNumber = phoneUtil.parse(str, selectedCountry.getIsoCode());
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
            Logger.error(TAG, e.getMessage(), e);
            e.printStackTrace();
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

    /**
     * Skip runs the same validation as next, so typed text must still pass normalizePhone; only an
     * empty field gets the placeholder number.
     */
    private void onSkipClicked(View view) {
        validatePhone();
    }

    //endregion

    @Override
    public void onCountrySelected(Country country) {
        // Called from the picker and from detectCountry. It sets the region that normalizePhone
        // uses, updates the flag and prefix, and stores the ISO code.
        selectedCountry = country;
        countryFlag.setImageResource(country.getFlagResId());

        countryPrefix.setText("+" + country.getDialCode());

        AppPreferences.getInstance(getContext()).setCountryCode(country.getIsoCode());
    }

    public void validatePhone() {

        if(StringUtils.isEmpty(phoneEdit.getText())) {
            // An empty field falls back to a fixed placeholder number
            phoneNumber = "+375000000000";
        }else {
            // The dial code goes in with its plus sign, and the result is parsed against the
            // selected country's region.
            phoneNumber =  normalizePhone("+" + selectedCountry.getDialCode() + phoneEdit.getText().toString());
        }
        // Null can only come from normalizePhone, since the empty-field branch always sets a
        // value. The dialog shows the error, a format line and the assembled number, and nothing
        // is sent.
        if (phoneNumber == null)
        {
            DialogHelper helper = new DialogHelper(getActivity());
            String message = getResources().getString(R.string.registration_number_is_not_correct) + "\n+XXXXXXXXXXXX\n+" +
                    selectedCountry.getDialCode() + phoneEdit.getText().toString();

            helper.showMessage(message);
            return;
        }

        submitPhone(phoneNumber);
    }


    public void showError(String message)
    {
        showProgress(false);
        // The toast depends on isAdded() returning true, but the dialog is closed either way.
        if (isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void submitPhone(String phoneNumber)
    {
        // Hides the keyboard and opens the progress dialog, which is closed in onSuccess or by
        // showError.
        AppUtils.hideKeyboard(getContext(), phoneEdit);
        showProgress(true);

        // The name read from preferences, as stored by the name step, is posted together with the
        // number and the device id.
        String name = preferences.getUserName();

        // Catches exceptions thrown while the request is being started; the toast is attempted
        // only when the view exists.
        try {
            FamilyNetworkManager.getInstance(getContext()).postUserId(name, phoneNumber, AppPreferences.getInstance(getContext()).getDeviceId(),
                    new HTrackCallback<ResponseGetUser>(this) {
                        @Override
                        public void onError(SdkError error) {
                            showError(error.getMessage());
                        }

                        @Override
                        public void onSuccess(ApiResponse<ResponseGetUser> response) {
                            showProgress(false);

                            // Saves the number that was submitted, not a value from the response,
                            // and then ends registration.
                            preferences.setPhone(phoneNumber);
                            finishRegistration();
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
     * Each true call shows a new non-cancelable dialog and replaces the field; a false call
     * dismisses the stored one only while a context is attached.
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
            if (progressDialog != null && getContext() != null)
                progressDialog.dismiss();

        }

    }


    public void detectCountry()
    {
        String countryCode = AppUtils.getCountryCode(getContext());

        boolean detected = false;

        if (!StringUtils.isEmpty(countryCode)) {
            Country country;

            // The first case-insensitive ISO match wins; countries must already have been filled
            // by initViews.
            for (int i = 0; i < countries.size(); i++) {
                country = countries.get(i);

                if (country.getIsoCode().equalsIgnoreCase(countryCode)) {
                    onCountrySelected(country);
                    detected = true;
                    break;
                }
            }
        }

        // When AppUtils gives no code or no country matches, CountryMaster's default country is
        // selected.
        if (!detected)
        {
            Country country = CountryMaster.getInstance(getContext()).getDefaultCountry();
            onCountrySelected(country);
        }
    }


}
