package family.tracker.my.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import app.core.AppPreferences;
import family.tracker.my.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import tracker.location.model.SdkError;
import tracker.tech.library.network.models.LastLocation;
import tracker.tech.library.network.models.ResponceListLocations;
import tracker.tech.library.network.models.UserInfo;
import ui.MapView;

/**
 * The main screen's family map. In map mode it shows every member's last location (a tap on a
 * member's info window opens that member); in detail mode it shows the selected member's history
 * (HistoryFragment) and the chosen history entry on the map. With nobody to show it offers the
 * first-friend form.
 */
public class MainMapFragment extends Fragment implements MapView, OnMapReadyCallback {

    public static final String TAG = "MainMapFragment";
    public static final Companion COMPANION = new Companion();

    /** Map with every member; Back dismisses the snackbar. */
    public static final int MODE_MAP = 0;
    /** One member's history; Back returns to the map mode. */
    public static final int MODE_DETAIL = 1;

    private static final String ARG_USER_ID = "USERID";
    static final int REQUEST_PICK_CONTACT = 7;
    private static final float DETAIL_ZOOM = 15f;

    private static MainMapFragment instance;

    private LocationMapPresenter presenter;
    private GoogleMap googleMap;
    private ProgressBar loadingView;
    private AddFirstFriendView addFirstFriendView;
    private SearchView searchView;
    private View historyContainer;
    private Snackbar snackbar;
    private int mode = MODE_MAP;
    private UserInfo selectedUser;
    private String pendingUserId;
    private long historyDays = 1;
    private boolean historyLoading;
    private List<ResponceListLocations> history;

    public static final class Companion {
        private Companion() {
        }

        /** The map fragment made last and not yet destroyed, or null. */
        public MainMapFragment getInstance() {
            return instance;
        }

        /** The same fragment while it is added to its activity, else null. */
        public MainMapFragment getActiveInstance() {
            return instance != null && instance.isAdded() ? instance : null;
        }

        public MainMapFragment newInstance() {
            return new MainMapFragment();
        }

        /** A map that opens the history of the member with this id once the members are loaded. */
        public MainMapFragment newInstanceForUser(Integer userId) {
            MainMapFragment fragment = new MainMapFragment();
            Bundle args = new Bundle();
            args.putString(ARG_USER_ID, String.valueOf(userId));
            fragment.setArguments(args);
            return fragment;
        }

        public String getFragmentTag() {
            return TAG;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        presenter = new LocationMapPresenter(requireContext().getApplicationContext());
        presenter.attachView(this);
        if (getArguments() != null) {
            pendingUserId = getArguments().getString(ARG_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_map, container, false);
        loadingView = view.findViewById(R.id.mapLoading);
        addFirstFriendView = view.findViewById(R.id.addFirstFriendView);
        searchView = view.findViewById(R.id.searchView);
        historyContainer = view.findViewById(R.id.historyContainer);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mainMap);
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnInfoWindowClickListener(this::onInfoWindowClick);
        applyMapType();
        showLoading();
        presenter.loadLocations(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyMapType();
    }

    /** Satellite images where Settings turned them on: the main map's switch, or the history's. */
    private void applyMapType() {
        if (googleMap == null) {
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance(requireContext());
        boolean satellite = mode == MODE_DETAIL ? prefs.isSettingHistoryMap() : prefs.isSettingMainMap();
        googleMap.setMapType(satellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
    }

    /** A member's info window opens that member's history. */
    private void onInfoWindowClick(Marker marker) {
        for (UserInfo user : presenter.getUsers()) {
            if (marker.getTag() != null && TextUtils.equals(user.getUserId(), String.valueOf(marker.getTag()))) {
                selectUser(user);
                return;
            }
        }
    }

    public LocationMapPresenter getPresenter() {
        return presenter;
    }

    public UserInfo getSelectedUser() {
        return selectedUser;
    }

    public int getCurrentMode() {
        return mode;
    }

    // ---- MapView ----

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(SdkError error) {
        hideLoading();
        historyLoading = false;
        HistoryFragment historyFragment = getHistoryFragment();
        if (historyFragment != null && historyFragment.getView() != null) {
            historyFragment.hideLoading();
        }
        if (getView() == null) {
            return;
        }
        snackbar = Snackbar.make(getView(), error.getMessage() != null ? error.getMessage() : getString(R.string.map_load_error),
                Snackbar.LENGTH_INDEFINITE).setAction(R.string.map_retry, v -> refreshCurrentMode());
        snackbar.show();
    }

    @Override
    public void showEmpty() {
        if (addFirstFriendView != null && mode == MODE_MAP) {
            addFirstFriendView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmpty() {
        if (addFirstFriendView != null) {
            addFirstFriendView.setVisibility(View.GONE);
        }
    }

    /** Opens the member named by newInstanceForUser once that member is in the list. */
    @Override
    public void showUsers(List<UserInfo> users, List<LastLocation> lastLocations) {
        if (pendingUserId == null) {
            return;
        }
        for (UserInfo user : users) {
            if (TextUtils.equals(pendingUserId, user.getUserId())) {
                pendingUserId = null;
                selectUser(user);
                return;
            }
        }
    }

    @Override
    public void showLocations(List<LastLocation> lastLocations, boolean fitToMap) {
        hideLoading();
        if (googleMap == null || mode != MODE_MAP) {
            return;
        }
        googleMap.clear();
        presenter.showLocations(googleMap, lastLocations, fitToMap);
    }

    /** Lists the member's history and shows the latest entry on the map. */
    @Override
    public void showHistory(List<ResponceListLocations> list) {
        historyLoading = false;
        history = list != null ? list : new ArrayList<>();
        if (mode != MODE_DETAIL) {
            return;
        }
        HistoryFragment historyFragment = getHistoryFragment();
        if (historyFragment != null && historyFragment.getView() != null) {
            // a non-subscriber sees one day and, at the end of the list, the offer of more
            historyFragment.showLocations(new ArrayList<>(history),
                    AppPreferences.getInstance(requireContext()).isSubscribed());
        }
        if (history.isEmpty()) {
            clearMap();
        } else {
            showLocationDetails(history.get(0));
        }
    }

    // ---- main screen ----

    /** Shows the number a friend request was sent to while the request is on its way. */
    public void showSearchNumber(String number, String countryIso) {
        if (searchView == null || number == null) {
            return;
        }
        String shown = number;
        try {
            PhoneNumberUtil helper = PhoneNumberUtil.getInstance();
            PhoneNumber phoneNumber = helper.parse(number, countryIso);
            shown = helper.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            // shown as given
        }
        hideEmpty();
        searchView.setVisibility(View.VISIBLE);
        searchView.showResult(shown);
    }

    /** The contact picked for the first-friend form (request code 7) fills in its number. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || addFirstFriendView == null) {
            return;
        }
        String number = readContactNumber(data.getData());
        if (number == null) {
            return;
        }
        String region = addFirstFriendView.selectedCountry != null ? addFirstFriendView.selectedCountry.getIso() : null;
        try {
            PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, region);
            addFirstFriendView.showPhoneFromContact(String.valueOf(phoneNumber.getCountryCode()),
                    String.valueOf(phoneNumber.getNationalNumber()));
        } catch (NumberParseException e) {
            addFirstFriendView.showPhoneFromContact("", number.replaceAll("[^0-9]", ""));
        }
    }

    private String readContactNumber(Uri contact) {
        try (Cursor cursor = requireContext().getContentResolver().query(contact,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * MainActivity hands on the granted contacts permission (code 25): the contact pick asked for
     * by the first-friend form goes on.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (addFirstFriendView != null) {
            addFirstFriendView.pickContact();
        }
    }

    public void stopAnimation() {
        if (googleMap != null) {
            googleMap.stopAnimation();
        }
    }

    /** True when a snackbar was showing and is now dismissed. */
    public boolean dismissSnackbar() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
            snackbar = null;
            return true;
        }
        return false;
    }

    /** Leaves the member's history for the map with every member. */
    public void resetToMap() {
        mode = MODE_MAP;
        applyMapType();
        selectedUser = null;
        history = null;
        historyLoading = false;
        HistoryFragment historyFragment = getHistoryFragment();
        if (historyFragment != null) {
            getChildFragmentManager().beginTransaction().remove(historyFragment).commitNow();
        }
        historyContainer.setVisibility(View.GONE);
        showLocations(presenter.getLastLocations(), true);
    }

    public void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    /** Opens the member's history (one day). */
    public void selectUser(UserInfo user) {
        boolean sameUser = mode == MODE_DETAIL && selectedUser != null && user != null
                && TextUtils.equals(selectedUser.getUserId(), user.getUserId());
        mode = MODE_DETAIL;
        applyMapType();
        selectedUser = user;
        hideEmpty();
        historyContainer.setVisibility(View.VISIBLE);
        if (getHistoryFragment() == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.historyContainer, HistoryFragment.Companion.createFragment(), HistoryFragment.Companion.getTag())
                    .commitNow();
        }
        if (sameUser && historyLoading) {
            return;
        }
        if (sameUser && history != null) {
            showHistory(history);
            return;
        }
        historyDays = 1;
        loadHistory();
    }

    private void loadHistory() {
        if (selectedUser == null) {
            return;
        }
        history = null;
        historyLoading = true;
        presenter.loadLocationHistory(selectedUser.getUserId(), historyDays);
    }

    /** The history screen hands on the entry it shows; the map needs nothing of it beyond showLocationDetails. */
    public void setHistoryPosition(int position) {
    }

    /** Shows where the history entry ended, with the selected member's marker. */
    public void showLocationDetails(ResponceListLocations location) {
        if (googleMap == null) {
            return;
        }
        LatLng point = location.getLastLatLng();
        clearMap();
        presenter.showPointMarker(googleMap, selectedUser, point);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, DETAIL_ZOOM));
    }

    /** Loads the current mode's data again. */
    public void refreshCurrentMode() {
        if (mode == MODE_DETAIL) {
            loadHistory();
        } else {
            showLoading();
            presenter.loadLocations(true);
        }
    }

    /** Loads the selected member's history of the last 30 days. */
    public void requestLocationUpdate() {
        historyDays = 30;
        loadHistory();
    }

    /** Opens the point in a maps app, when the device has one. */
    public void openMapsApp(LatLng point) {
        Uri uri = Uri.parse("geo:" + point.latitude + "," + point.longitude
                + "?q=" + point.latitude + "," + point.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private HistoryFragment getHistoryFragment() {
        return (HistoryFragment) getChildFragmentManager().findFragmentByTag(HistoryFragment.Companion.getTag());
    }
}
