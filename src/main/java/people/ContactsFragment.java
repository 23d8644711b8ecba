/*
 * Lists the phone's contacts that have a number and sends a friend request to the one tapped.
 * onCreateView builds the list and loads contacts at once only when the permission helper returns
 * true; otherwise loading waits for onPermissionsResult. Loading fills two lists in step, the
 * shown rows in the adapter and the raw numbers, so that a row position picks its number. A tap
 * validates the number against the user's country before FamilyNetworkManager sends it, and a sent
 * request finishes the activity. The static currentFragment gives outside code the live instance.
 */
package people;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.callback.HTrackCallback;
import app.core.Logger;
import app.util.AppUtils;
import family.tracker.my.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponseCreateFriendRequest;
import ui.dialog.DialogHelper;

/**
 * The add-people screen: the phone's contacts that have a number, after asking for the contacts
 * permission (request code 25, handed back by the activity through onPermissionsResult). Choosing
 * a contact sends that number a friend request.
 */
public class ContactsFragment extends Fragment {
    public static final String CONTACTS_TAG = "contacts";

    /** The contacts screen now shown; null when none is. */
    private static ContactsFragment currentFragment;

    /**
     * Raw numbers by row position, kept aligned with the adapter rows, which hold name and number
     * joined by a newline.
     */
    private final List<String> numbers = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    public static ContactsFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here so getCurrentFragment can return this instance when the permission
        // result has to be handed on.
        currentFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = rootView.findViewById(R.id.contacts_list);
        emptyView = rootView.findViewById(R.id.contacts_empty);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // The position indexes numbers rather than the adapter text, so the request gets the bare
        // number without the contact name.
        listView.setOnItemClickListener((parent, view, position, id) -> sendRequest(numbers.get(position)));

        // When this returns false nothing is listed until onPermissionsResult calls loadContacts.
        if (AppUtils.requestContactsPermission(requireActivity())) {
            loadContacts();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cleared only while it still points at this instance, so destroying an older screen after
        // a newer one was created does not drop the newer reference.
        if (currentFragment == this) {
            currentFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The activity hands on the contacts permission when it was granted (request code 25). */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // isAdded skips a result that arrives after the fragment left its activity, where
        // requireContext in loadContacts would throw.
        if (isAdded()) {
            loadContacts();
        }
    }

    private void loadContacts() {
        // Both lists are emptied first, so a second load, such as after a permission result, does
        // not duplicate rows.
        adapter.clear();
        numbers.clear();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Each phone data row comes back separately, so a contact with two numbers gives two rows,
        // sorted by display name.
        Cursor cursor = requireContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is NUMBER and column 0 is DISPLAY_NAME, following the order of the
                // projection.
                String number = cursor.getString(1);
                // Null or blank numbers are skipped for both lists together, which keeps the
                // positions aligned.
                if (number != null && !number.trim().isEmpty()) {
                    adapter.add(cursor.getString(0) + "\n" + number);
                    numbers.add(number);
                }
            }
            cursor.close();
        }
        // The empty text also shows when the query returned a null cursor.
        emptyView.setVisibility(numbers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The number in E.164 form when it is valid for the user's country; null otherwise. */
    private String validateNumber(String number) {
        PhoneNumberUtil helper = PhoneNumberUtil.getInstance();
        String region = AppUtils.getCountryCode(requireContext());
        try {
            // The user's country is the default region, so a number written without a + prefix is
            // read as a number of that country. A number with its own + prefix keeps its country,
            // but isValidNumberForRegion then rejects it unless it belongs to the user's region. A
            // valid number is formatted as E.164, a + followed by the digits.
            PhoneNumber phoneNumber = helper.parse(number, region);
            return helper.isValidNumberForRegion(phoneNumber, region) ? helper.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
        } catch (NumberParseException e) {
            Logger.error("ContactsFragment", e.getMessage(), e);
            return null;
        }
    }

    private void sendRequest(String number) {
        String validNumber = validateNumber(number);
        if (validNumber == null) {
            // The message shows the expected format pattern followed by the rejected number as it
            // was stored in the contacts.
            new DialogHelper(getActivity()).showMessage(getString(R.string.registration_number_is_not_correct) + "\n+XXXXXXXXXXXX\n" + number);
            return;
        }
        FamilyNetworkManager.getInstance(requireContext()).subscribeByPhone(validNumber, new HTrackCallback<ResponseCreateFriendRequest>(this) {
            @Override
            public void onError(SdkError error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ApiResponse<ResponseCreateFriendRequest> response) {
                Toast.makeText(getContext(), R.string.friend_request_sent, Toast.LENGTH_LONG).show();
                // The reply can arrive after the fragment has detached, so the activity is checked
                // before finishing it, which closes the screen.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
