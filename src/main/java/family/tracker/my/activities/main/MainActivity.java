/*
 * Runs the app's main screen: a navigation drawer around a MainMapFragment, plus start-up routing,
 * location prompts, premium upsell and in-app review prompts. onCreate reads AppPreferences,
 * registers two local broadcast receivers, creates the PurchaseManager and builds the drawer. It
 * then checks location, forwards notification extras to other screens and may open the premium
 * screen. setupDrawer must run before the header subscription, because bindNavigationHeader reads
 * navigationView. Back presses, activity results and permission results go to the map fragment's
 * static instance when one exists. onResume counts visits toward a Play in-app review. onDestroy
 * releases what onCreate registered.
 */
package family.tracker.my.activities.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AnalyticsNames;
import app.util.AppUtils;
import app.util.ImageUtils;

import support.SupportUtils;

import butterknife.ButterKnife;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.AppPreferences;
import app.core.Logger;
import app.core.StringUtils;

import app.billing2.PurchaseCallback;
import app.billing2.PurchaseManager;

import app.location.LocationChecks;
import app.location.LocationFacade;

import ui.dialog.DialogHelper;

import rating.RateDialog;

import analytics.AnalyticsTracker;

import tracker.tech.library.network.FamilyNetworkManager;

import family.tracker.my.MainApplication;
import family.tracker.my.R;
import family.tracker.my.activities.BaseActivity;
import family.tracker.my.activities.driveProtect.DriveProtectActivity;
import family.tracker.my.activities.family.FriendsActivity;
import family.tracker.my.activities.helpAlert.HelpAlertActivity;
import family.tracker.my.activities.locationRequest.LocationRequestActivity;
import family.tracker.my.activities.places.PlaceActivity;
import family.tracker.my.activities.premium.PremiumActivity;
import family.tracker.my.activities.settings.SettingsActivity;
import family.tracker.my.activities.statistics.StatisticsActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, PurchaseCallback {

    public static final String TAG = "MainActivity";
    /**
     * Created in onResume only when a review prompt is due; reviewReceiver depends on it being set
     * before reviewInfo is non-null.
     */
    ReviewManager reviewManager;
    /**
     * Filled by a successful requestReviewFlow in onResume; until then a yesReviewClick broadcast
     * does nothing.
     */
    ReviewInfo reviewInfo;
    RateDialog rateDialog;
    private DrawerLayout drawerLayout;
    NavigationView navigationView;
    List<String> stringList = new ArrayList<>();
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * One reusable analytics Bundle, cleared before each event so keys from an earlier event are
     * not sent again.
     */
    Bundle analyticsParams = new Bundle();
    protected ImageView personalImageView;
    protected PurchaseManager presenter;
    protected boolean flag = false;
    /**
     * Kept so showLocationServicesSnackbar can skip showing a second snackbar while this one is
     * still visible.
     */
    public Snackbar snackbar = null;
    private AppPreferences prefs;
    /**
     * Collects extras from the launch intent and from every later onNewIntent; a repeated key
     * keeps the newest value.
     */
    protected HashMap<String, Object> extras = new HashMap<String, Object>();
    /**
     * Subscription to the application tracker's events; it must be disposed in onDestroy, or
     * events would keep rebinding views of a destroyed activity.
     */
    private Disposable headerUpdates;

    /**
     * Receives the yesReviewClick local broadcast and starts the Play review flow with the
     * ReviewInfo that onResume obtained.
     */
    private BroadcastReceiver reviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "onReceive reviewInfo = " + reviewInfo);
            if(reviewInfo!=null) {
                Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.this, reviewInfo);
                flow.addOnFailureListener(this::onReviewError).addOnCompleteListener(this::onReviewSuccess);
            }
        }

        private void onReviewSuccess(Task<Void> task) {
            Logger.info("ReviewManager", "Success");
        }

        private void onReviewError(Exception e) {
            Logger.logError("ReviewManager", e.getMessage(), null);
        }
    };

    /**
     * Receives the searchByNumber local broadcast and passes the selected number and its country
     * ISO to the live map fragment; the broadcast is dropped when no map fragment instance exists.
     */
    private BroadcastReceiver mapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String number = intent.getStringExtra(AnalyticsNames.selectedNumber);
            String country = intent.getStringExtra(AnalyticsNames.selectedNumberCountryIso);
            if(MainMapFragment.COMPANION.getInstance() != null) {
                MainMapFragment.COMPANION.getInstance().showSearchNumber(number,country);
            }

        }
    };

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * When newTask is true, the main screen becomes the root of a fresh task and the slide
     * transition is applied. When false, the launch is plain with no custom animation.
     */
    public static void startFromSplash(Activity activity, Boolean newTask) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("FROM", "SplashScreen");
        if (newTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        if (newTask) {
            activity.overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left);
        }

    }

    /**
     * Adds a FROM extra and plays the slide transition; unlike startFromSplash, it never clears
     * the task.
     */
    public static void startFromViewPage(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("FROM", "ViewPageFragment");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left);
    }

    /**
     * "Main" and this activity go to PurchaseManager, which reports back through the
     * PurchaseCallback methods below.
     */
    private void initPresenter() {
        presenter = new PurchaseManager(getApplication(), "Main", this);
    }

    /**
     * Shows the Support item, titled with the device manufacturer, only when SupportUtils reports
     * support is available; otherwise this method leaves the item's visibility unchanged.
     */
    private void updateSupportItem() {
        MenuItem item = navigationView.getMenu().findItem(R.id.Support);
        if (SupportUtils.isSupportAvailable(this)) {
            String product = Build.MANUFACTURER;
            item.setTitle(getString(R.string.support) + " " + product);
            item.setVisible(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_window);
        FamilyNetworkManager.getInstance(this.getApplicationContext()).openSplashScreen();
        prefs = AppPreferences.getInstance(getApplicationContext());
        // Both receivers are registered with LocalBroadcastManager here and unregistered in
        // onDestroy, so they only hear broadcasts from inside this app while the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(reviewReceiver, new IntentFilter(AnalyticsNames.yesReviewClick));
        LocalBroadcastManager.getInstance(this).registerReceiver(mapReceiver, new IntentFilter(AnalyticsNames.searchByNumber));
        rateDialog = new RateDialog(this);
        // The first-run flag is still true on the very first launch, because it is cleared only at
        // the end of onCreate, so the location-mode dialog is skipped on that launch.
        if(!prefs.isFirstRunMainActivity()) {
            showLocationModeSupport();
        }
        ButterKnife.bind(this);



        firebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreenStart(AnalyticsNames.mainActivity);
        AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreenEnd(AnalyticsNames.mainActivity);
        initPresenter();
        String token = prefs.getFirebaseToken();
        // With no stored Firebase token, the LocationFacade tag is reset to null.
        if(token == null || token.isEmpty())
        {
            LocationFacade.setTag(null);
        }


        // Builds the drawer and fills the header first, so navigationView exists before tracker
        // events can call bindNavigationHeader.
        setupDrawer();
        // A screen that changed the account (Settings' new photo) tells the application's tracker.
        headerUpdates = ((MainApplication) getApplication()).getTracker().getEvents().subscribe(event -> bindNavigationHeader());

        // When location is not ready, the first run asks for it directly. Later runs show the
        // snackbar at most twice in total: with a count of 0 or 1 it increments and shows, and
        // from 2 onward nothing is shown. The count rises even when showLocationServicesSnackbar
        // opens the request screen instead.
        if (!isLocationReady()) {
            if(prefs.isFirstRunMainActivity()) {
                requestLocation();
            }
            else {
                if (prefs.getLocationSnackBarShowCount() < 2) {
                    prefs.incrementLocationSnackBarShowCount();
                    showLocationServicesSnackbar();
                }
            }
        } else {
            startLocationService();
        }

         // Extras of the launch intent are stored before the STATE_EXTRA routing below; that
         // routing runs only here, not for intents delivered to onNewIntent.
         storeIntentExtras(getIntent().getExtras());
        // At most one of the three STATE_EXTRA checks can match, since each compares against a
        // different constant; the matching screen opens on top of this one with FROM set to
        // Notification.
        if (getIntent().getStringExtra("STATE_EXTRA") != null && Objects.equals(getIntent().getStringExtra("STATE_EXTRA"), "FRIENDS")){
            Intent intent;
            intent = new Intent(MainActivity.this, FriendsActivity.class);
            intent.putExtra("FROM", "Notification");
            startActivity(intent);
        }

        if (getIntent().getStringExtra("STATE_EXTRA") != null && Objects.equals(getIntent().getStringExtra("STATE_EXTRA"), "MyStatistics")){
            Intent intent;
            intent = new Intent(MainActivity.this, StatisticsActivity.class);
            intent.putExtra("FROM", "Notification");
            intent.putExtra("UserId", AppPreferences.getInstance(getApplicationContext()).getUserId());
            startActivity(intent);
        }

        if (getIntent().getStringExtra("STATE_EXTRA") != null && Objects.equals(getIntent().getStringExtra("STATE_EXTRA"), "PLACES")){
            Intent intent;
            intent = new Intent(MainActivity.this, PlaceActivity.class);
            intent.putExtra("FROM", "Notification");
            startActivity(intent);
        }

        // Every creation of this screen raises the premium-show counter by one.
        prefs.setCountPremiumShow(prefs.getCountPremiumShow() + 1);
        int counter = prefs.getAppStartCounter();
        Log.d(TAG, "appStartCounter ="+counter );
        // From an app-start count of 2 upward, every creation of this screen opens PremiumActivity
        // for users without a premium subscription. This can happen in addition to a screen opened
        // from STATE_EXTRA.
        if((counter >= 2)&&(!AppPreferences.getInstance(MainActivity.this).isPremiumSubscription()))
        {
            Intent intent;
            intent = new Intent(MainActivity.this, PremiumActivity.class);
            intent.putExtra("FROM", "fromMain");
            startActivity(intent);
        }
        // Clearing the first-run flag last keeps it true for every check made earlier in this
        // onCreate.
        prefs.setFirstRunMainActivity(false);


        // When handleBackPress does not consume the press, the callback disables itself so that
        // the dispatcher's default handling runs (usually finishing the activity), then re-enables
        // itself. Without the disable step, onBackPressed would call this same callback again.
        getOnBackPressedDispatcher().addCallback(
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (!handleBackPress()) {
                        setEnabled(false);
                        getOnBackPressedDispatcher().onBackPressed();
                        setEnabled(true);
                    }
                }
            }
        );
    }

    @Override
    protected void onDestroy() {
        // Releases the purchase manager, the header subscription and both local receivers
        // registered in onCreate.
        presenter.onDestroy();
        headerUpdates.dispose();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reviewReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mapReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only merges the new intent's extras into the extras map; the drawer, USERID and
        // STATE_EXTRA handling are not repeated.
        storeIntentExtras(intent.getExtras());
    }

    private void setupDrawer() {

        drawerLayout = findViewById(R.id.main_drawer_layout);
         navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // When a USERID extra is present, the map opens focused on that user; getIntExtra gives 0
        // if the extra is not an int. The extra is then removed so a later read of the same intent
        // does not reopen that user.
        if (getIntent().hasExtra("USERID")) {
            Integer userId = getIntent().getIntExtra("USERID", 0);
            showFragment(MainMapFragment.COMPANION.newInstanceForUser(userId), MainMapFragment.COMPANION.getFragmentTag());
            getIntent().removeExtra("USERID");
        } else {
            showFragment(MainMapFragment.COMPANION.newInstance(), MainMapFragment.COMPANION.getFragmentTag());
        }

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        // The toolbar must become the support action bar before the drawer toggle is attached to
        // it. syncState sets the hamburger icon to match the drawer's current open or closed
        // state.
        setSupportActionBar(toolbar);
        //Bind navigation on click actions;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        updateSupportItem();
        bindNavigationHeader();
    }

    /**
     * Ready means both that location permission is granted and that device location is switched
     * on.
     */
    private boolean isLocationReady() {
        return LocationFacade.hasLocationPermission(this) && LocationFacade.isLocationEnabled(this);
    }

    private boolean hasFineLocationPermission() {
        return LocationChecks.hasFineLocationPermission(this);
    }

    /**
     * With device location off, LocationFacade.trackActivity is called and nothing else happens
     * here. With location on but permission missing, a toast appears only if fine permission is
     * held and this is not the first run, and then the code goes on to startLocationService. In
     * every other case the permission request screen opens and the method returns.
     */
    private void requestLocation() {
        if(!LocationFacade.isLocationEnabled(this)) {
            LocationFacade.trackActivity(this);
            return;
        }
        if (!isLocationReady()) {
            if (hasFineLocationPermission()&& !prefs.isFirstRunMainActivity())
                 Toast.makeText(this, getText(R.string.location_disclosure_subtitle), Toast.LENGTH_LONG).show();
            else
            {
                openLocationRequest();
                return;
            }
        }
        startLocationService();
    }

    private void openLocationRequest() {
        LocationRequestActivity.start(this);
    }

    /**
     * Location provider modes 0, 1 and 2 all show the same titled support message; any other mode
     * shows nothing.
     */
    public void showLocationModeSupport(){
        int locationMode = LocationChecks.getLocationProviderMode(this);
        switch (locationMode) {
            case 0:{
                DialogHelper dialogHelper = new DialogHelper(this);
                dialogHelper.showTitledMessage(getString(R.string.support_title),
                        getString(R.string.location_mode_support));
                break;
            }
            case 1:{
                DialogHelper dialogHelper = new DialogHelper(this);
                dialogHelper.showTitledMessage(getString(R.string.support_title),
                        getString(R.string.location_mode_support));
                break;
            }
            case 2: {
                DialogHelper dialogHelper = new DialogHelper(this);
                dialogHelper.showTitledMessage(getString(R.string.support_title),
                        getString(R.string.location_mode_support));
                break;
            }
        }
    }

    /**
     * Clears the listener held by LocationFacade.
     */
    private void startLocationService() {
        LocationFacade.clearListener();
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Returns TRUE when the press was consumed. The map animation is stopped first on every press,
     * even when the press ends up unhandled. An open drawer is simply closed. Only the first
     * fragment in the manager is inspected, and it must be the MainMapFragment. In MODE_MAP the
     * press counts as consumed only if a snackbar was dismissed. MODE_DETAIL returns to the map
     * view. Any other mode is consumed with no action.
     */
    public Boolean handleBackPress() {
        if (MainMapFragment.COMPANION.getInstance() != null) {
            MainMapFragment.COMPANION.getInstance().stopAnimation();
        }

        DrawerLayout dl = findViewById(R.id.main_drawer_layout);
        if (dl.isDrawerOpen(GravityCompat.START)) {
            dl.closeDrawer(GravityCompat.START);
            return true;
        }
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.isEmpty() ||
                !(fragmentList.get(0) instanceof MainMapFragment)) {
            return Boolean.FALSE;
        }
        MainMapFragment mapFragment = (MainMapFragment) fragmentList.get(0);
        switch(mapFragment.getCurrentMode()) {
            case MainMapFragment.MODE_MAP:
                if (!mapFragment.dismissSnackbar()) {
                    return Boolean.FALSE;
                }
                break;
            case MainMapFragment.MODE_DETAIL:
                mapFragment.resetToMap();
                break;
        }
        return Boolean.TRUE;
    }

    /**
     * Runs at drawer setup and again on each tracker event, so it rereads AppPreferences each time
     * and replaces the click listeners. With a stored icon URL, that image is loaded and the
     * letter icon is hidden. With no icon URL, a built-in drawable is loaded and the letter stays
     * visible over it, on a transparent shape.
     */
    public void bindNavigationHeader() {
        View hView = navigationView.getHeaderView(0);
        TextView namePerson = hView.findViewById(R.id.namePersonInNavigationView);
        TextView phonePerson = hView.findViewById(R.id.phonePersonInNavigationView);
        MaterialLetterIcon icon = hView.findViewById(R.id.materialIconInNavigationView);
        personalImageView = hView.findViewById(R.id.personalImageInNavigationView);
        icon.setLetter(AppPreferences.getInstance(getApplicationContext()).getUserName());
        icon.setLetterColor(getApplicationContext().getResources().getColor(R.color.white));
        icon.setShapeColor(getApplicationContext().getResources().getColor(R.color.transparent));
        icon.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(AppPreferences.getInstance(getApplicationContext()).getIcon())) {
            ImageUtils.loadImageFromUrl(getApplicationContext(), personalImageView,
                    AppPreferences.getInstance(getApplicationContext()).getIcon());
            icon.setVisibility(View.GONE);
        } else {
            ImageUtils.loadImageFromResource(getApplicationContext(), personalImageView, R.drawable.marker_1_crop);
        }
        namePerson.setText(AppPreferences.getInstance(getApplicationContext()).getUserName());
        phonePerson.setText(AppPreferences.getInstance(getApplicationContext()).getPhone());

        // The photo, the name and the phone all log the same MenuHeader event and open Settings
        // with FROM set to NavigationView.
        personalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsParams.clear();
                analyticsParams.putString("item_name", "MenuHeader");
                firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                intent.putExtra("FROM", "NavigationView");
                MainActivity.this.startActivity(intent);
            }
        });

        namePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsParams.clear();
                analyticsParams.putString("item_name", "MenuHeader");
                firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                intent.putExtra("FROM", "NavigationView");
                MainActivity.this.startActivity(intent);
            }
        });

        phonePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsParams.clear();
                analyticsParams.putString("item_name", "MenuHeader");
                firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                intent.putExtra("FROM", "NavigationView");
                MainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * A purchase restored or completed through the purchase manager made the user premium.
     */
    @Override
    public void onPurchaseSuccess() {
        Toast.makeText(this, R.string.premium_product_purchased, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationStateChanged() {

    }

    /**
     * Without permission this opens the request screen instead of a snackbar. With location
     * already switched on nothing is shown.
     */
    public void showLocationServicesSnackbar() {
        // Missing permission takes priority: the request screen opens and no snackbar is shown.
        if(!LocationFacade.hasLocationPermission(this)) {
            openLocationRequest();
            return;
        }
        else if(LocationFacade.isLocationEnabled(this)) {
            return;
        }
        if (snackbar != null && snackbar.isShown()) {
            return;
        }
        // The snackbar stays until dismissed; its action runs requestLocation again, which may
        // reopen the settings or permission steps.
        snackbar = Snackbar.make(findViewById(R.id.container), R.string.snackbar_need_location_services, Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.snack_bar_enable), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       requestLocation();
                }
            });
        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackBarLayout.setMinimumHeight((int)AppUtils.dpToPx(this, 80));
        snackbar.show();

    }

    /**
     * A null bundle, such as an intent with no extras, is ignored; otherwise every key is copied,
     * overwriting earlier values.
     */
    protected void storeIntentExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            this.extras.put(key, extras.get(key));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@androidx.annotation.NonNull MenuItem item) {
        // The drawer closes before any branch runs, so it is already closed when the user returns
        // from the opened screen.
        drawerLayout.closeDrawers();

        int id = item.getItemId();

        if (id == R.id.Friends) {
            analyticsParams.clear();
            analyticsParams.putString("item_name", "MenuFamily");
            firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
            Intent intent = new Intent(MainActivity.this, FriendsActivity.class);
            startActivity(intent);
        } else if (id == R.id.Places) {
            analyticsParams.clear();
            analyticsParams.putString("item_name", "MenuPlaces");
            firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
            Intent intent = new Intent(MainActivity.this, PlaceActivity.class);
            intent.putExtra("FROM", "NavigationView");
            startActivity(intent);
        } else if (id == R.id.Premium) {
            analyticsParams.clear();
            analyticsParams.putString("item_name", "MenuPremium");
            firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
            Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
            intent.putExtra("FROM", "fromNavigationView");
            startActivity(intent);
        } else if (id == R.id.Support) {
            analyticsParams.clear();
            analyticsParams.putString("item_name", "MenuSupport");
            firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
            SupportUtils.openSupport(this, getString(R.string.support_reason));
        } else if (id == R.id.Drive_Protect) {
            analyticsParams.clear();
            analyticsParams.putString("item_name", "MenuDriveProtect");
            firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
            Intent intent = new Intent(MainActivity.this, DriveProtectActivity.class);
            intent.putExtra("FROM", "fromNavigationView");
            startActivity(intent);
        } else if (id == R.id.Settings) {
            analyticsParams.clear();
            analyticsParams.putString("item_name", "MenuSettings");
            firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            intent.putExtra("FROM", "NavigationView");
            startActivity(intent);
        } else if (id == R.id.Help_Alert) {
            analyticsParams.clear();
            analyticsParams.putString("item_name", "HelpAlert");
            firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
            Intent intent = new Intent(MainActivity.this, HelpAlertActivity.class);
            intent.putExtra("FROM", "NavigationView");
            startActivity(intent);
        } else if (id == R.id.WriteProgrammist) {
            analyticsParams.clear();
            analyticsParams.putString("item_name", "MenuContactUs");
            firebaseAnalytics.logEvent(AnalyticsNames.mainActivityEvent, analyticsParams);
            Intent intent = new Intent (Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:support@app-mail.example"));
            intent.putExtra(Intent.EXTRA_EMAIL, "support@app-mail.example");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Ask a question");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }

        // Returning true marks every tapped item as handled, including ids that match no branch
        // above.
        return true;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // The purchase manager sees every result first; afterwards the location-settings result is
        // handled here and all other codes go to the live map fragment.
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LocationFacade.REQUEST_LOCATION_SETTINGS_TRACKED) {
            // On RESULT_OK, requestLocation runs again to go on to the permission step. Any other
            // result shows the snackbar instead.
            if (resultCode == Activity.RESULT_OK) {
                requestLocation();
            } else {
                showLocationServicesSnackbar();
            }
        } else if (MainMapFragment.COMPANION.getInstance() != null) {
            MainMapFragment.COMPANION.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 25 is forwarded, and only when the first result is granted; a
            // denial or an empty result array is dropped.
            case 25:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if(MainMapFragment.COMPANION.getInstance() != null)
                        MainMapFragment.COMPANION.getInstance().handlePermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume with fine location permission calls startLocationService again.
        if(LocationChecks.hasFineLocationPermission(this)) {
            startLocationService();
        }
        Logger.debug(TAG, "onResume" + "isNeedRateShow=" + prefs.getNeedRateShow() + ", getCountRate()=" + prefs.getCountRate());
        // A stored value of -1 turns the prompt off for good. Otherwise at most 3 prompts are
        // made, since countRate must stay below 3. needRateShow rises by one per resume and
        // triggers at 3, then resets to 1. Starting from 1: resume gives 2, resume gives 3, and
        // the next resume prompts and resets, so after the first prompt it is every third resume.
        if (prefs.getNeedRateShow() != -1) {
            if (prefs.getCountRate() < 3) {
                if (prefs.getNeedRateShow() >= 3) {
                    reviewManager = ReviewManagerFactory.create(this);
                    // The review request runs asynchronously. On success it stores reviewInfo and
                    // shows the rate dialog, unless the activity is finishing or destroyed by
                    // then. A yes in that dialog arrives later as the broadcast handled by
                    // reviewReceiver.
                    Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                    request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(@NonNull Task<ReviewInfo> task) {
                            if (task.isSuccessful()) {
                                Log.i("ReviewManager", "task.isSuccessful");
                                reviewInfo = task.getResult();
                                if(!isFinishing() && !isDestroyed()) {
                                    rateDialog.show();
                                }
                            } else {
                                Log.i("ReviewManager", "task.isNotSuccessful");
                            }
                        }
                    });
                    // The counters are updated as soon as the request is sent, so a failed request
                    // still uses up one of the three prompts.
                    prefs.setNeedRateShow(1);
                    prefs.setCountRate(prefs.getCountRate() + 1);
                    // Runs before the asynchronous result arrives, so the dialog cannot be
                    // cancelled by the time it is shown.
                    rateDialog.setCancelable(false);
                } else {
                    prefs.setNeedRateShow(prefs.getNeedRateShow() + 1);
                }
            }
        }

    }
}
