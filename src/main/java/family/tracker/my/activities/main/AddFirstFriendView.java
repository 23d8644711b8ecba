/*
 * Custom layout for adding a first friend by phone number: the user picks a country, types a
 * number or picks one from contacts, and a search validates it and sends a friend request. The
 * constructors inflate the layout; onFinishInflate then finds the children, sets the starting
 * country and wires the listeners, so those fields stay null until it runs. The selected country
 * drives the shown dial prefix, the parsing region and a saved preference. A valid number goes to
 * FamilyNetworkManager with an AddFriendCallback, which later calls broadcastPhone to hide this
 * view and announce the number. Several handlers cast the context to MainActivity, so the view
 * must be hosted there.
 */
package family.tracker.my.activities.main;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.AppPreferences;
import app.core.Logger;
import app.core.StringUtils;
import app.country.Country;
import app.country.CountryMaster;
import app.country.CountryPickerDialog;
import app.util.AnalyticsNames;
import app.util.AppUtils;
import app.util.TextUtils;
import app.util.ViewUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import family.tracker.my.R;

import java.util.ArrayList;

import tracker.tech.library.network.FamilyNetworkManager;

import ui.dialog.DialogHelper;

public class AddFirstFriendView extends LinearLayout implements CountryPickerDialog.Listener {

    Context context;
    ImageView flagImage;
    TextView prefixText;
    LinearLayout countryLayout;
    EditText phoneEditor;
    Country selectedCountry;
    CountryPickerDialog countryPickerDialog;
    PhoneNumberUtil phoneNumberUtil;

    LinearLayout donaldLayout;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        donaldLayout = findViewById(R.id.donald_layout);
        ImageView pickContactButton = findViewById(R.id.image_book_contacts);
        flagImage = findViewById(R.id.countryFlag);
        prefixText = findViewById(R.id.prefixCountry);
        countryLayout = findViewById(R.id.linerCountryDonald);
        phoneEditor = findViewById(R.id.phone_editor_donald);
        Button searchButton = findViewById(R.id.button_search_number);

        initCountry();

        countryLayout.setOnClickListener( v -> showCountryDialog(v));
        pickContactButton.setOnClickListener( v -> onPickContactClicked(v));
        phoneEditor.setOnKeyListener( (v, keyCode, event) -> onPhoneKey(searchButton, v, keyCode, event));
        searchButton.setOnClickListener( v -> onSearchClicked(v));
    }

    public AddFirstFriendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public AddFirstFriendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Uses the country whose ISO code matches the device's country code, falling back to the
     * master's default when the code is empty or no country matches; either way setCountry runs
     * once, so a country is selected before any search.
     */
    private void initCountry() {
        final Context appContext = getContext().getApplicationContext();
        final CountryMaster countryMaster = CountryMaster.obtain(appContext);
        ArrayList<Country> countries = countryMaster.getCountries();
        countryPickerDialog = CountryPickerDialog.create(countries);
        countryPickerDialog.setListener(this);
        String countryIso = AppUtils.getCountryCode(getContext());
        boolean found = false;
        if (! StringUtils.isEmpty(countryIso)) {
            for (Country country : countries) {
                if (TextUtils.contentEquals(country.getIso(), countryIso)) {
                    found = true;
                    setCountry(country);
                    break;
                }
            }
        }
        if (false == found) {
            setCountry(countryMaster.getDefaultCountry());
        }
    }

    /**
     * Inflates into this view itself, so the layout's children become children of this view and
     * findViewById in onFinishInflate can reach them.
     */
    private void inflateLayout(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.main_view_first_friend, this);
        this.context = context;

    }

    private void showCountryDialog(View v) {
        MainActivity activity = (MainActivity) getContext();
        countryPickerDialog.show(activity.getFragmentManager(), "TAG");
    }

    /**
     * Opens the contact picker only when AppUtils.requestContactsPermission returns true;
     * otherwise nothing more happens here.
     */
    private void onPickContactClicked(View v) {
        final MainActivity activity = (MainActivity) getContext();
        if (AppUtils.requestContactsPermission(activity)) {
            pickContact();
        }
    }

    /**
     * Only key-down events are examined; every other event is reported as handled. Enter hides the
     * keyboard and runs the search through the button's click handler, Back hides the keyboard and
     * clears focus, and other keys are left to the editor.
     */
    private boolean onPhoneKey(Button searchButton, View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        Log.d("AddFirstFriendView", "keyCode= " + keyCode);
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            AppUtils.hideKeyboard(getContext(), phoneEditor);
            searchButton.performClick();
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            clearPhoneInput();
            return true;
        }
        return false;
    }

    /**
     * Joins the shown prefix with the typed digits, for example "+44" and "7911123456" into
     * "+447911123456", before validation. The button is hidden during the attempt and shown again
     * only when the number is rejected.
     */
    private void onSearchClicked(View v) {
        ViewUtils.hide(v);
        final String internationalNumber = prefixText.getText().toString() + phoneEditor.getText().toString();
        String validNumber = validateNumber(internationalNumber);
        if (null == validNumber) {
            final MainActivity activity = (MainActivity) getContext();
            new DialogHelper(activity).showMessage(getResources().getString(R.string.registration_number_is_not_correct) + "\n+XXXXXXXXXXXX\n" + internationalNumber);
            ViewUtils.setVisible(v, true);
        } else {
            AppUtils.hideKeyboard(getContext(), phoneEditor);
            final MainMapFragment fragment = MainMapFragment.COMPANION.getActiveInstance();
            if (fragment != null) {
                fragment.dismissSnackbar();
            }
            registerFriend(validNumber, selectedCountry.getIso());
        }
    }

    /**
     * Hides this view before broadcasting, then sends the number and ISO code locally under the
     * AnalyticsNames keys to receivers in the same app.
     */
    void broadcastPhone(String phone, String countryIso) {
        setVisibility(View.GONE);
        Intent intent = new Intent(AnalyticsNames.searchByNumber);
        intent.putExtra(AnalyticsNames.selectedNumber, phone);
        intent.putExtra(AnalyticsNames.selectedNumberCountryIso, countryIso);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Returns the number in E.164 form only when it parses and is valid for the selected country's
     * region; a number that belongs to another country gives null, and a number that cannot be
     * parsed also gives null, with the parse error logged.
     */
    String validateNumber(String phone){
        if (phoneNumberUtil == null) {
            phoneNumberUtil = PhoneNumberUtil.getInstance();
        }
        try {
            PhoneNumber phoneNumber = phoneNumberUtil.parse(phone, selectedCountry.getIso());
            String e164Number = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            boolean isValid = phoneNumberUtil.isValidNumberForRegion(phoneNumber, selectedCountry.getIso());
            if (true == isValid) {
                return e164Number;
            } else {
                return null;
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
            Logger.error("AddFirstFriendView", e.getMessage(), e);
            return null;
        }
    }

    void clearPhoneInput() {
        AppUtils.hideKeyboard(getContext(), phoneEditor);
        phoneEditor.clearFocus();
    }

    /**
     * Starting the picker through the activity delivers the chosen contact to MainActivity under
     * request code MainMapFragment.REQUEST_PICK_CONTACT, not to this view.
     */
    public void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI); // Show user only contacts w/ phone numbers
        final MainActivity activity = (MainActivity) getContext();
        activity.startActivityForResult(pickContactIntent, MainMapFragment.REQUEST_PICK_CONTACT);
    }

    /**
     * Without an active MainMapFragment no request is sent; the fragment is passed on to the
     * AddFriendCallback constructor.
     */
    void registerFriend(String phone, String countryIso){

        MainMapFragment fragment = MainMapFragment.COMPANION.getActiveInstance();
        if (null == fragment) {
            return;
        }
        FamilyNetworkManager.getInstance(getContext()).subscribeByPhone(phone, new AddFriendCallback(this, fragment, phone, countryIso));
    }


    /**
     * Selects the country matching the dial prefix code when one is found, otherwise keeps the
     * current country, then fills the editor with the number as given.
     */
    public void showPhoneFromContact(String code, String phoneNumber){
        Log.d("AddFirstFriendView", "showPhoneFromContact code =" + code + ", phone =" + phoneNumber);
        final CountryMaster countryMaster = CountryMaster.obtain(getContext().getApplicationContext());
        Country country = countryMaster.findByDialPrefix(code);
        if (country != null) {
            setCountry(country);
        }
        phoneEditor.setText(phoneNumber);
    }


    /**
     * Called at start and by the country picker; it updates the shown flag and "+" prefix and
     * stores the country's ISO code in preferences.
     */
    @Override
    public void setCountry( Country country) {
        selectedCountry = country;
        flagImage.setImageResource(country.getImageId());
        prefixText.setText("+" + country.getDialPrefix());
        AppPreferences.getInstance(getContext()).setPhoneCountry(country.getIso());
    }

}
