/*
 * Shows driving statistics for one person picked from a spinner, with access controlled by the
 * subscription state that a PurchaseManager holds. onCreate sets up analytics, the purchase
 * manager, the views and the spinner, seeds the adapter with a placeholder entry, then requests
 * the subscribed users. On success the current user is put first, the list replaces the
 * placeholder, and a subscriber gets the first entry selected. Selecting an entry either opens
 * PremiumActivity or requests that user's driver info, whose response fills the map image and text
 * views. onResume repeats the request for the last selected id.
 */
package family.tracker.my.activities.driveProtect;

import tracker.location.model.ValueHolder;
import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AnalyticsNames;
import app.util.AppUtils;
import app.util.MapMarkers;

import app.core.AppPreferences;
import app.core.StringUtils;

import app.billing2.PurchaseCallback;
import app.billing2.PurchaseManager;

import app.callback.HTrackCallback;
import app.callback.LocationListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import family.tracker.my.R;
import family.tracker.my.activities.premium.PremiumActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import geo.PolylineEncoder;

import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponceDriverInfo;
import tracker.tech.library.network.models.UserInfo;

import adapters.UserAdapter;

/**
 * Activity shows drive protect UI and information.
 * <p>
 * Activity contains toolbar and spinner with list of users.
 * <p>
 * For the selected user it shows the route on a static map, driving style, max speed and counts of dangerous incidents.
 */

public class DriveProtectActivity extends AppCompatActivity implements PurchaseCallback {
    Spinner userSpinner;
    ImageView staticMapView;
    ProgressBar loader;
    TextView styleView;
    TextView maxSpeedView;
    TextView boostView;
    TextView stopView;
    TextView crashView;

    /**
     * Set only by a successful loadUsers and indexed by spinner position in fetchDriverInfo, so it
     * must match the adapter's order. It stays null until then.
     */
    List<UserInfo> users;
    UserInfo selectedUser;
    UserAdapter userAdapter;
    PurchaseManager sessionHelper;
    /**
     * False until the first selectUser call. It lets that first selection pass without opening the
     * premium screen.
     */
    boolean userSelected = false;
    Button nextButton;
    Toolbar toolbar;
    /**
     * Id of the most recent selection, used by onResume to find the same user again and refresh
     * it.
     */
    String selectedUserId;

    Bundle bundle = new Bundle();
    public FirebaseAnalytics analytics;
    static String screenName = "DriveProtectActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_protect);

        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        // The bundle field is reused, so it is cleared before the screen name is added for the
        // start event.
        bundle.clear();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        analytics.logEvent(AnalyticsNames.startActivity, bundle);

        // Order matters: sessionHelper must exist before populateUsers or any spinner callback
        // asks about subscriptions. Views must be bound before setupSpinner uses the spinner and
        // the next button.
        this.initSessionHelper();
        this.bindViews();
        this.setupSpinner();

        // This local list shadows the users field, which stays null until loadUsers succeeds. The
        // placeholder entry gets a name and no id.
        List<UserInfo> users = new ArrayList<>();
        UserInfo userInfo = new UserInfo();
        userInfo.setName("Choice Character");
        users.add(userInfo);
        userAdapter.setItems(users);

        this.loadUsers();
    }

    private void bindViews() {
        userSpinner = findViewById(R.id.userSpinner);
        staticMapView = findViewById(R.id.staticMapView);
        loader = findViewById(R.id.loaderSnapshot);
        styleView = findViewById(R.id.style);
        maxSpeedView = findViewById(R.id.max_speed);
        boostView = findViewById(R.id.boost);
        stopView = findViewById(R.id.stop);
        crashView = findViewById(R.id.crash);
        nextButton = findViewById(R.id.buttonNext);
    }

    private void initSessionHelper() {
        sessionHelper = new PurchaseManager(getApplication(), "DriveProtect", this);
    }

    /**
     * Also sets up the toolbar. It creates the adapter that every later setItems call writes to,
     * so it must run before onCreate adds the placeholder.
     */
    private void setupSpinner() {
        // Setup toolbar
        this.setupToolbar();

        userAdapter = new UserAdapter(this, R.layout.view_spinner_drive_user);
        userSpinner.setDropDownWidth(AppUtils.getMinScreenSize(this));
        userSpinner.setAdapter(userAdapter);
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                DriveProtectActivity.this.selectUser(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Manual route to PremiumActivity. onResume hides this button once a subscription exists.
        nextButton.setOnClickListener(v -> {
            openPremium(v);
        });

    }

    /**
     * Passes FROM = fromDriveProtect, the same extra that selectUser sets.
     */
    private void openPremium(View v) {
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("FROM", "fromDriveProtect");
        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The purchase manager is released before the activity's own teardown.
        sessionHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the purchase manager before the default handling.
        sessionHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Looks the user up by position in the users field, not in the adapter, and parses the id with
     * Integer.parseInt, which throws NumberFormatException on a non-numeric id. Errors show a
     * short toast. A success with a null value is ignored, otherwise the value is cast to
     * ResponceDriverInfo and shown.
     */
    private void fetchDriverInfo(int spinnerPosition) {
        FamilyNetworkManager.getInstance(getApplicationContext()).getDriverInfo(Integer.parseInt(users.get(spinnerPosition).getUserId()), new LocationListener() {
            @Override
            public void onError(SdkError sdkError) {
                if (getApplicationContext() != null)
                    Toast.makeText(getApplicationContext(), sdkError.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ValueHolder data) {

                if (data.getValue() != null) {
                    DriveProtectActivity.this.showDriverInfo((ResponceDriverInfo) data.getValue());
                }
            }
        });
    }

    /**
     * The selected id is recorded first. Without any subscription, the first call only sets
     * userSelected and every later call opens PremiumActivity. With one, entries with an empty id
     * are skipped and the rest go to fetchDriverInfo, so populateUsers picking index 0 fetches the
     * current user's data.
     */
    private void selectUser(int position) {
        UserInfo user = userAdapter.getItem(position);
        selectedUserId = user.getUserId();

            if (!sessionHelper.hasAnySubscription()) {
                if (userSelected) {
                    Intent intent = new Intent(this, PremiumActivity.class);
                    intent.putExtra("FROM","fromDriveProtect");
                    this.startActivity(intent);
                }

            } else {
                if (!StringUtils.isEmpty(user.getUserId()))
                    this.fetchDriverInfo(position);
            }
            userSelected = true;

    }

    /**
     * Fills the screen from one response. A field whose value matches no case, such as a driving
     * style outside 0 to 4, keeps its previous text.
     */
    private void showDriverInfo(ResponceDriverInfo responceDriverInfo) {
        String encodedPolyline = PolylineEncoder.encode(responceDriverInfo.getLatLngList());

            // With no encoded route, a placeholder drawable replaces the static map.
            if (!StringUtils.isEmpty(encodedPolyline)) {
                MapMarkers.loadStaticMap(getApplicationContext(), staticMapView, encodedPolyline, loader);
            } else {
                staticMapView.setImageResource(R.drawable.cartodb_placeholder);
            }

            // Styles 3 and 4 share one label.
            if (responceDriverInfo.getDrivingStyle() == 0) {
                styleView.setText(getString(R.string.style_driving_0));
            } else if (responceDriverInfo.getDrivingStyle() == 1) {
                styleView.setText(getString(R.string.style_driving_1));
            } else if (responceDriverInfo.getDrivingStyle() == 2) {
                styleView.setText(getString(R.string.style_driving_2));
            } else if (responceDriverInfo.getDrivingStyle() == 3 || responceDriverInfo.getDrivingStyle() == 4) {
                styleView.setText(getString(R.string.style_driving_3));
            }
            // Zero shows a dash. Any other value is multiplied by 3.6, the metres per second to
            // km/h factor, and printed with no decimals in Locale.US, so 25.0 prints 90 followed
            // by the unit string.
            if (responceDriverInfo.getMaxSpeed() != 0d) {
                maxSpeedView.setText(String.format(Locale.US, "%.0f", responceDriverInfo.getMaxSpeed() * 3.6) +getString(R.string.distance_km_in_hout_text));
            } else {
                maxSpeedView.setText("-");
            }
            boostView.setText(String.valueOf(responceDriverInfo.getIncidentBoost()));
            stopView.setText(String.valueOf(responceDriverInfo.getIncidentBraking()));
            crashView.setText(String.valueOf(responceDriverInfo.getCriticalIncidents()));

    }

    /**
     * Replaces the adapter items, dropping the placeholder. The first entry is auto-selected only
     * for subscribers, because calling selectUser without a subscription could open
     * PremiumActivity once userSelected is true.
     */
    private void populateUsers(List<UserInfo> usersList) {
        userAdapter.setItems(usersList);
        if (sessionHelper.hasAnySubscription()) {
            selectUser(0);
        }
    }

    public void loadUsers() {

        FamilyNetworkManager.getInstance(this.getApplicationContext())
                .getSubscribeUsers(new HTrackCallback<List<UserInfo>>(this) {
                    @Override
                    public void onError(SdkError sdkError) {
                        if (getApplicationContext() != null)
                            Toast.makeText(getApplicationContext(), sdkError.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ApiResponse<List<UserInfo>> apiResponse) {
                        // A null data list leaves the placeholder in place.
                        List<UserInfo> friends = apiResponse.getData();
                        if (friends != null) {
                            users = friends;
                            // The signed-in user is built from AppPreferences and inserted at
                            // index 0 of the returned list itself, so position 0 in both users and
                            // the adapter is this entry.
                            UserInfo user = new UserInfo
                                    (AppPreferences.getInstance(getApplicationContext()).getDisplayName(),
                                            getString(R.string.i));
                            user.setPhone(AppPreferences.getInstance(getApplicationContext()).getPhone());
                            user.setIcon(AppPreferences.getInstance(getApplicationContext()).getIcon());
                            users.add(0, user);
                            selectedUser = users.get(0);
                            populateUsers(users);
                        }
                    }
                });


    }

    /**
     * Uses a close icon as the up button and sets the toolbar's top margin to the status bar
     * height so the toolbar sits below it.
     */
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbarFriends);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(0, (int) AppUtils.getStatusBarHeight(this), 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
            // Runs on every return to the screen, and without a subscription nothing changes. With
            // one, the premium button is hidden and each user whose id equals selectedUserId is
            // selected again, which fetches fresh driver info.
            if (!sessionHelper.hasAnySubscription()) {
                return;
            }
            nextButton.setVisibility(View.GONE);
            if (users != null) {
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getUserId().equals(selectedUserId)) {
                        selectUser(i);
                    }
                }
            }

    }

    @Override
    public void onPurchaseSuccess() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button acts as back.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
