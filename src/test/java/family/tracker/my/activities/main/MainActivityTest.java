/*
 * Exercises MainActivity and its map fragment under Robolectric against the ApiServerRule server.
 * Before each test the device user (me) and a second user (bob) are logged in, and me is stored as
 * the session. Tests seed the server through api.call and locate, start the screen as the splash
 * screen does, then read the fragment's GoogleMap through its async callback and find markers by
 * tag or title. They cover the family map, member history and its paywall, the first-friend form,
 * the drawer, notification extras, location prompts, the start-count paywall, the rating prompt
 * and back handling. Screens.nextStarted takes started intents one at a time, so each test
 * consumes them in the order the activity fires them.
 */
package family.tracker.my.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.AppPreferences;
import family.tracker.my.MainApplication;
import family.tracker.my.R;
import family.tracker.my.activities.Screens;
import family.tracker.my.activities.driveProtect.DriveProtectActivity;
import family.tracker.my.activities.family.FriendsActivity;
import family.tracker.my.activities.helpAlert.HelpAlertActivity;
import family.tracker.my.activities.locationRequest.LocationRequestActivity;
import family.tracker.my.activities.places.PlaceActivity;
import family.tracker.my.activities.premium.LightPremiumActivity;
import family.tracker.my.activities.premium.PremiumActivity;
import family.tracker.my.activities.settings.SettingsActivity;
import family.tracker.my.activities.statistics.StatisticsActivity;
import family.tracker.my.activities.main.adapter.HistoryItemAdapter;
import places.PlaceLabel;
import standin.ApiServerRule;
import tracker.tech.library.network.models.LastLocation;
import tracker.tech.library.network.models.ResponceListLocations;
import tracker.tech.library.network.models.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test gets its own rule run, and the accounts and friendships made in setUp are created
     * on that server.
     */
    @Rule public ApiServerRule api = new ApiServerRule();

    /**
     * bob's number, used both to set his profile and to befriend him by phone.
     */
    private static final String BOB_PHONE = "+16502530000";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same singleton instance the app reads, so values set here reach the activity.
     */
    private final AppPreferences prefs = AppPreferences.getInstance(app);
    /**
     * Tokens and numeric ids for the device user and bob, filled by setUp.
     */
    private String me, bob;
    private long meId, bobId;

    @Before
    public void setUp() {
        // spinners tell their listener on the next layout, as on a device (not at once, without a view)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Fine location is granted up front so startMain goes straight to the map; the
        // location-prompt test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // me is logged in as this device and its token and id are stored as the session, so
        // requests MainActivity makes run as this user.
        me = api.login("device-me");
        meId = api.userId(me);
        prefs.setSecretKey(me);
        prefs.setUserId(meId);
        bob = api.login("device-bob");
        bobId = api.userId(bob);
        // bob gets a name and phone, so searching by BOB_PHONE finds him and his records carry the
        // name Bob.
        api.call("POST", "/api/users/me/", bob, Map.of("name", "Bob", "phone", BOB_PHONE));
    }

    @After
    public void tearDown() {
        // Clearing the property keeps it from leaking into later tests; one test also clears it
        // part way through.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Posts one point with speed 0 and a created_at minutesAgo minutes back; for example
     * minutesAgo=5 gives now minus 300 s, which the map shows as "5 min ago".
     */
    private void locate(String token, double lat, double lng, int battery, long minutesAgo, String motion) {
        api.call("POST", "/api/locations/bulk_add/", token, Map.of("locations", List.of(Map.of("lat", lat, "lng", lng,
                "battery_percentage", battery, "speed", 0.0, "motion_type", motion,
                "created_at", Instant.now().minusSeconds(minutesAgo * 60).toString()))));
    }

    /** MainActivity as SplashScreen starts it. */
    private MainActivity startMain() {
        // A plain activity supplies the context startFromSplash launches from; the intent it
        // records is then opened as the screen under test.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startFromSplash(splash, true);
        return Screens.open(Screens.nextStarted());
    }

    /**
     * getMapAsync hands the map to a callback, so a one-slot array carries it out of the lambda
     * and await polls until it is set.
     */
    private static GoogleMap map() {
        SupportMapFragment mapFragment = (SupportMapFragment) MainMapFragment.COMPANION.getInstance()
                .getChildFragmentManager().findFragmentById(R.id.mainMap);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        ApiServerRule.await(() -> map[0] != null);
        return map[0];
    }

    /**
     * Compares the tag with equals, so its type must match: member markers are found by the id as
     * a String and the own blue marker by the Integer -1. Returns null when none matches, which
     * the await loops poll on.
     */
    private static Marker marker(GoogleMap map, Object tag) {
        for (Marker m : map.getMarkers()) {
            if (tag.equals(m.getTag())) return m;
        }
        return null;
    }

    /**
     * Returns the first marker with exactly this title, or null; place markers are found this way.
     */
    private static Marker markerTitled(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) return m;
        }
        return null;
    }

    /** Draws a second of frames: the drawer slides only while it is drawn, which Robolectric doesn't do itself. */
    private static void frames(Activity activity) {
        // The decor must already be laid out, since the bitmap takes its width and height.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms cover 960 ms, drawing after each step so the drawer's slide advances.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static TextView snackbarText(Activity activity) {
        // Null until a snackbar has been added to the window, so callers check for null before
        // isShown.
        return activity.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void familyMapShowsMembersAndTheirPlacesAndFitsTheCamera() {
        // Befriending by bob's phone puts bob's location and places on my map.
        api.befriend(me, BOB_PHONE, bob);
        api.call("POST", "/api/places/add/", bob, Map.of("name", "home Bob", "lat", 52.49, "lng", 13.44, "radius", 50.0));
        api.call("POST", "/api/places/add/", bob, Map.of("name", "office Bob", "lat", 52.51, "lng", 13.47, "radius", 50.0));
        // The points are chosen so the camera bounds checked at the end come out as south-west
        // (52.50, 13.40), from bob's latitude and my longitude, and north-east (52.52, 13.45),
        // from my latitude and bob's longitude. Bob's places at 52.49 and 13.47 fall outside, so
        // they are not fitted.
        locate(me, 52.52, 13.40, 90, 2, "still");
        locate(bob, 52.50, 13.45, 87, 5, "still");
        startMain();
        GoogleMap map = map();
        ApiServerRule.await(() -> marker(map, String.valueOf(bobId)) != null);

        Marker bobMarker = marker(map, String.valueOf(bobId));
        assertEquals(new LatLng(52.50, 13.45), bobMarker.getPosition());
        // The title holds the battery percent and the snippet the age: 87 from battery_percentage,
        // and "5 min ago" from minutesAgo=5.
        assertEquals("87", bobMarker.getTitle());
        assertEquals("5 min ago", bobMarker.getSnippet());
        map.clickMarker(bobMarker);
        // Clicking the marker opens its custom info window, whose first two children are the
        // battery and age lines.
        ViewGroup window = (ViewGroup) map.getInfoWindowView();
        assertEquals("Battery 87%", text(window.getChildAt(0)));
        assertEquals("5 min ago", text(window.getChildAt(1)));
        // own location: the locator and the blue marker
        assertEquals(new LatLng(52.52, 13.40), marker(map, String.valueOf(meId)).getPosition());
        assertEquals(new LatLng(52.52, 13.40), marker(map, -1).getPosition());
        Marker home = markerTitled(map, "Home Bob");
        assertEquals(new LatLng(52.49, 13.44), home.getPosition());
        // A place marker's tag is a PlaceLabel whose text is the owner's name; the place name goes
        // into the title, capitalized, so "home Bob" shows as "Home Bob".
        assertEquals("Bob", ((PlaceLabel) home.getTag()).getText());
        assertEquals(new LatLng(52.51, 13.47), markerTitled(map, "Office Bob").getPosition());

        // The map's last camera update is read back to check the fitted bounds.
        CameraUpdate camera = map.getCamera();
        assertEquals(new LatLng(52.50, 13.40), camera.getBounds().southwest);
        assertEquals(new LatLng(52.52, 13.45), camera.getBounds().northeast);
    }

    @Test
    public void nobodyToShowOffersFirstFriendFormAndAFailedLoadShowsAnErrorThatBackDismisses() {
        // Only me has a location and there are no friends, so the first-friend form shows and no
        // error snackbar exists.
        locate(me, 52.52, 13.40, 90, 2, "still");
        MainActivity main = startMain();
        GoogleMap map = map();
        ApiServerRule.await(() -> marker(map, String.valueOf(meId)) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.addFirstFriendView).getVisibility());
        assertNull(snackbarText(main));

        // The stored token is replaced by one the server never issued, and the network manager is
        // reset before the next start.
        prefs.setSecretKey("revoked-token");
        ApiServerRule.resetNetworkManager();
        MainActivity failed = startMain();
        ApiServerRule.await(() -> snackbarText(failed) != null && snackbarText(failed).isShown());
        // The failed load shows the bad_request text in a snackbar.
        assertEquals(app.getString(R.string.bad_request), text(snackbarText(failed)));
        // Back in map mode dismisses the error first, then leaves
        failed.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(failed.isFinishing());
        // dismissSnackbar returns false because the first back already dismissed the error; the
        // next back then finishes the activity.
        assertFalse(MainMapFragment.COMPANION.getInstance().dismissSnackbar());
        failed.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void memberHistoryListsTimelineRowShowsOnMapAndEveryFourthRowClickOpensPaywall() {
        api.befriend(me, BOB_PHONE, bob);
        // Bob's day starts about 12 hours ago, so the points below are all of today
        api.call("POST", "/api/users/me/", bob, Map.of("time_zone", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour()));
        // Three walking points then a still one 10 minutes ago, which the history shows as a walk
        // and a stay.
        locate(bob, 52.500, 13.450, 80, 30, "walking");
        locate(bob, 52.505, 13.455, 80, 25, "walking");
        locate(bob, 52.510, 13.460, 79, 20, "walking");
        locate(bob, 52.515, 13.465, 78, 10, "still");
        MainActivity main = startMain();
        GoogleMap map = map();
        ApiServerRule.await(() -> marker(map, String.valueOf(bobId)) != null);
        // Clicking bob's marker and then its info window switches the fragment into detail mode
        // and loads bob's history into the list.
        map.clickMarker(marker(map, String.valueOf(bobId)));
        map.clickInfoWindow();

        RecyclerView list = main.findViewById(R.id.recyclerView);
        HistoryItemAdapter adapter = (HistoryItemAdapter) list.getAdapter();
        ApiServerRule.await(() -> adapter.getItemCount() > 0);
        assertEquals(MainMapFragment.MODE_DETAIL, MainMapFragment.COMPANION.getInstance().getCurrentMode());
        // a day header first, the walk and the stay, and (non-subscriber) the offer of more last
        int count = adapter.getItemCount();
        // View types as the adapter reports them: 1 for a day header, 0 for a record row, 2 for
        // the offer row that ends the list.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(count - 1));
        int walk = -1, stay = -1;
        for (int p = 1; p < count - 1; p++) {
            if (adapter.getItemViewType(p) != 0) continue;
            // A record with motion type 2 is taken as the walk; any other record row counts as the
            // stay.
            if (adapter.getLocationForPosition(p).getMotionType() == 2) walk = p; else stay = p;
        }
        assertTrue(walk > 0 && stay > 0);
        // Only the walk's row shows a static map; the stay's row hides it.
        assertEquals(View.VISIBLE, row(list, walk).findViewById(R.id.staticMapView).getVisibility());
        assertEquals(View.GONE, row(list, stay).findViewById(R.id.staticMapView).getVisibility());

        // a row shows where it ended, with the member's marker
        for (Object[] r : new Object[][]{{walk, new LatLng(52.510, 13.460)}, {stay, new LatLng(52.515, 13.465)}}) {
            // Each row click leaves one marker at the record's end point and centres the camera
            // there at zoom 15; for the walk that is its last walking point, 52.510, 13.460.
            row(list, (Integer) r[0]).performClick();
            assertEquals(1, map.getMarkers().size());
            assertEquals(r[1], map.getMarkers().get(0).getPosition());
            assertEquals(r[1], map.getCamera().getTarget());
            assertEquals(15f, map.getCamera().getZoom(), 0f);
        }

        // The earlier row clicks count toward the paywall, so the first one can come within four
        // clicks; after it, exactly four more clicks open it again.
        int first = clicksUntilPaywall(list, walk);
        assertTrue(first <= 4);
        assertEquals(4, clicksUntilPaywall(list, walk));

        // the walk's row reused for the stay drops the walk's title, and the stay's title follows
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(walk);
        TextView title = holder.itemView.findViewById(R.id.titlePlaceView);
        // The title is filled in later, so the test waits for it before rebinding.
        ApiServerRule.await(() -> title.length() > 0);
        // Binding the stay into the walk's holder must clear the old title at once; the stay's own
        // title then arrives and starts with the history_near text.
        adapter.bindViewHolder((HistoryItemAdapter.HistoryViewHolder) holder, stay);
        assertEquals("", text(title));
        ApiServerRule.await(() -> title.length() > 0);
        assertTrue(text(title).startsWith(app.getString(R.string.history_near)));
    }

    @Test
    public void anotherMemberPickedInTheSpinnerListsEachOfTheirRecords() {
        // A third user with her own phone, befriended like bob.
        String carol = api.login("device-carol");
        api.call("POST", "/api/users/me/", carol, Map.of("name", "Carol", "phone", "+16502530001"));
        api.befriend(me, BOB_PHONE, bob);
        api.befriend(me, "+16502530001", carol);
        // the members' days start about 12 hours ago, so the points below are all of today
        for (String member : new String[]{bob, carol}) {
            api.call("POST", "/api/users/me/", member, Map.of("time_zone", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour()));
        }
        // Bob: a stay of now (a header of its own) and a walk; Carol: walk, stay, walk under one header
        locate(bob, 52.500, 13.450, 80, 30, "walking");
        locate(bob, 52.505, 13.455, 80, 25, "walking");
        locate(bob, 52.510, 13.460, 79, 1, "still");
        for (int i = 0; i < 5; i++) {
            // Five points 0.01 degrees of latitude apart, 50, 45, 40, 35 and 30 minutes back; only
            // i=2 (40 minutes) is still, giving walk, stay, walk.
            locate(carol, 52.40 + i / 100.0, 13.30, 70, 50 - 5 * i, i == 2 ? "still" : "walking");
        }
        MainActivity main = startMain();
        GoogleMap map = map();
        ApiServerRule.await(() -> marker(map, String.valueOf(bobId)) != null);
        map.clickMarker(marker(map, String.valueOf(bobId)));
        map.clickInfoWindow();
        HistoryItemAdapter adapter = (HistoryItemAdapter) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
        // bob's points make two records: the walk and the stay of one minute ago.
        ApiServerRule.await(() -> adapter.getLocationCount() == 2);

        // Robolectric's own spinner tells its listener at once and without a row view
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // getUserId holds the id as a String, so carol's numeric id is compared as text to find
        // her entry.
        Spinner spinner = main.findViewById(R.id.userSpinner);
        long carolId = api.userId(carol);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(carolId).equals(((UserInfo) spinner.getItemAtPosition(i)).getUserId())) {
                spinner.setSelection(i);
            }
        }
        // Selecting carol replaces bob's two records with her three.
        ApiServerRule.await(() -> adapter.getLocationCount() == 3);
        List<ResponceListLocations> rows = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            if (adapter.getItemViewType(p) == 0) rows.add(adapter.getLocationForPosition(p));
        }
        // Record rows read in list order must equal getLocations, so no record is dropped or
        // repeated around the headers.
        assertEquals(adapter.getLocations(), rows);
    }

    @Test
    public void aLocationUpdateWithNoLastLocationsDrawsTheMembersMarker() {
        startMain();
        // With no friends the load ends at the first-friend form with an empty last-locations
        // list.
        GoogleMap map = map();
        LocationMapPresenter presenter = MainMapFragment.COMPANION.getInstance().getPresenter();
        ApiServerRule.await(() -> MainMapFragment.COMPANION.getInstance().getView().findViewById(R.id.addFirstFriendView).isShown());
        assertTrue(presenter.getLastLocations().isEmpty());
        // updateLastLocation is called directly with a member missing from that empty list, and
        // the marker must still appear at the given position.
        presenter.updateLastLocation(map, new LastLocation(String.valueOf(bobId), 52.50, 13.45, 0.87, "Bob", null, "2024-05-01T12:30:00"), false);
        assertEquals(new LatLng(52.50, 13.45), marker(map, String.valueOf(bobId)).getPosition());
    }

    /** The row shown for the adapter position (scrolled to it). */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list scrolls
        // and the looper idles to bind the row first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the row until the paywall opens; the number of clicks it took. */
    private static int clicksUntilPaywall(RecyclerView list, int position) {
        // Eight clicks bound the search, twice the four-click period, so a paywall that never
        // opens fails instead of looping.
        for (int clicks = 1; clicks <= 8; clicks++) {
            row(list, position).performClick();
            Intent started = Screens.nextStarted();
            // Clicks that don't open the paywall start no activity, so nextStarted is null for
            // them.
            if (started != null) {
                assertEquals(PremiumActivity.class.getName(), started.getComponent().getClassName());
                assertEquals("fromHistory", started.getStringExtra("FROM"));
                return clicks;
            }
        }
        throw new AssertionError("no paywall");
    }

    @Test
    public void firstFriendByPhoneReachesServerAndBadNumberIsRefused() throws Exception {
        MainActivity main = startMain();
        // Without friends the first-friend form shows, with the country prefix at +1.
        ApiServerRule.await(() -> main.findViewById(R.id.addFirstFriendView).getVisibility() == View.VISIBLE);
        AddFirstFriendView form = main.findViewById(R.id.addFirstFriendView);
        EditText phone = form.findViewById(R.id.phone_editor_donald);
        assertEquals("+1", text(form.findViewById(R.id.prefixCountry)));

        // the contact book asks for the contacts permission; once granted, the pick (code 7) opens
        form.findViewById(R.id.image_book_contacts).performClick();
        // No dialog answers under Robolectric, so after granting the permission on the shadow the
        // callback is invoked directly with the recorded request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick was also recorded as a started activity, and taking it here keeps the later
        // paywall wait from reading it.
        Screens.nextStarted();

        // Three digits fail number validation, so an alert explains it and the search button stays
        // visible.
        phone.setText("123");
        form.findViewById(R.id.button_search_number).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString().startsWith(app.getString(R.string.registration_number_is_not_correct)));
        refused.dismiss();
        assertEquals(View.VISIBLE, form.findViewById(R.id.button_search_number).getVisibility());

        // The prefix +1 with these digits makes BOB_PHONE; Enter submits it like the search
        // button, and the found contact is shown formatted as "+1 650-253-0000".
        phone.setText("6502530000");
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View search = main.findViewById(R.id.searchView);
        ApiServerRule.await(() -> search.getVisibility() == View.VISIBLE);
        assertEquals("+1 650-253-0000", text(search.findViewById(R.id.number)));
        assertEquals(View.GONE, form.getVisibility());
        // The server's list of sent requests holds exactly one, naming bob by phone and name.
        JsonObject sent = api.call("GET", "/api/users/friends/requests/", me, null);
        assertEquals(1, sent.get("total").getAsInt());
        JsonObject request = sent.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(BOB_PHONE, request.get("phone").getAsString());
        assertEquals("Bob", request.get("name").getAsString());

        // a non-subscriber goes on to the light paywall a few seconds later
        long end = System.currentTimeMillis() + 15_000;
        Intent next;
        // The paywall is started after a delay, so the loop idles the looper every 50 ms for up to
        // 15 s, skipping intents without a component.
        while (((next = Screens.nextStarted()) == null || next.getComponent() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(LightPremiumActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawerHeaderAndEachItemOpenTheirScreens() {
        prefs.setUserName("Ann");
        prefs.setPhone("+16505550000");
        PackageManager pm = app.getPackageManager();
        // Registering this component lets the Support item resolve to it, and the loop below
        // checks Support opens exactly this class.
        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(pm).addActivityIfNotPresent(autoStart);
        // A resolver for this mailto intent gives the last drawer item an app to send to.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app-mail.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(pm).addResolveInfoForIntent(mail, mailApp);

        MainActivity main = startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Ann", text(header.findViewById(R.id.namePersonInNavigationView)));
        assertEquals("+16505550000", text(header.findViewById(R.id.phonePersonInNavigationView)));
        // With no photo stored, the header shows the letter icon.
        assertEquals(View.VISIBLE, header.findViewById(R.id.materialIconInNavigationView).getVisibility());
        // a new photo (Settings tells the application's tracker) replaces the letter
        prefs.setIcon(api.server().url() + "media/1/me.png");
        ((MainApplication) app).getTracker().send(new Object());
        assertEquals(View.GONE, header.findViewById(R.id.materialIconInNavigationView).getVisibility());
        header.findViewById(R.id.namePersonInNavigationView).performClick();
        assertEquals(SettingsActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        assertTrue(nav.getMenu().findItem(R.id.Support).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.Support).getTitle().toString().startsWith(app.getString(R.string.support)));
        // Each menu id paired with the class it must open; null marks the mail item, checked by
        // action and mailto data instead.
        Object[][] items = {
                {R.id.Friends, FriendsActivity.class.getName()}, {R.id.Places, PlaceActivity.class.getName()},
                {R.id.Premium, PremiumActivity.class.getName()}, {R.id.Drive_Protect, DriveProtectActivity.class.getName()},
                {R.id.Settings, SettingsActivity.class.getName()}, {R.id.Help_Alert, HelpAlertActivity.class.getName()},
                {R.id.Support, autoStart.getClassName()}, {R.id.WriteProgrammist, null}};
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent opened = Screens.nextStarted();
            if (item[1] == null) {
                assertEquals(Intent.ACTION_SENDTO, opened.getAction());
                assertEquals(mail.getData(), opened.getData());
            } else {
                assertEquals(item[1], opened.getComponent().getClassName());
            }
        }
    }

    @Test
    public void notificationExtrasOpenTheirScreensAndUserIdOpensThatMember() {
        // Each STATE_EXTRA value with the screen it forwards to; every forward carries
        // FROM=Notification and starts nothing else.
        String[][] routes = {{"FRIENDS", FriendsActivity.class.getName()},
                {"MyStatistics", StatisticsActivity.class.getName()}, {"PLACES", PlaceActivity.class.getName()}};
        for (String[] route : routes) {
            Screens.open(new Intent(app, MainActivity.class).putExtra("STATE_EXTRA", route[0]));
            Intent opened = Screens.nextStarted();
            assertEquals(route[1], opened.getComponent().getClassName());
            assertEquals("Notification", opened.getStringExtra("FROM"));
            assertNull(Screens.nextStarted());
        }

        api.befriend(me, BOB_PHONE, bob);
        locate(bob, 52.50, 13.45, 87, 5, "still");
        // USERID is put as an int, so the long id is narrowed; the fragment then selects that
        // member and enters detail mode.
        Screens.open(new Intent(app, MainActivity.class).putExtra("USERID", (int) bobId));
        ApiServerRule.await(() -> MainMapFragment.COMPANION.getInstance().getSelectedUser() != null);
        assertEquals(String.valueOf(bobId), MainMapFragment.COMPANION.getInstance().getSelectedUser().getUserId());
        assertEquals(MainMapFragment.MODE_DETAIL, MainMapFragment.COMPANION.getInstance().getCurrentMode());
    }

    @Test
    public void locationPromptsFollowPermissionAndLocationMode() {
        // first start without the permission: the request screen
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startMain();
        // Without fine location the first start opens the request screen with way=Main.
        Intent request = Screens.nextStarted();
        assertEquals(LocationRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("Main", request.getStringExtra("way"));

        // later starts with the permission and location switched off: the mode dialog and, twice,
        // the snackbar whose action opens the location settings
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        // Starts 2, 3 and 4 each show the mode dialog, but the snackbar shows only on starts 2 and
        // 3; by the fourth it no longer appears.
        for (int start = 2; start <= 4; start++) {
            MainActivity main = startMain();
            AlertDialog mode = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.support_title), shadowOf(mode).getTitle().toString());
            assertEquals(app.getString(R.string.location_mode_support), shadowOf(mode).getMessage().toString());
            TextView snack = snackbarText(main);
            assertEquals(start <= 3, snack != null && snack.isShown());
            if (snack != null) {
                assertEquals(app.getString(R.string.snackbar_need_location_services), text(snack));
                main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
                ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
                assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
                // Request code 1 is the one the settings result comes back under.
                assertEquals(1, settings.requestCode);
                // back from the settings with location still off: the snackbar comes again
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertTrue(snackbarText(main).isShown());
            }
            // Reset so the next start's latest dialog is its own.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void paywallOpensFromTheSecondStartForANonSubscriber() {
        startMain();
        // The first start opens no paywall; after one counted start the next opens PremiumActivity
        // with FROM=fromMain, and once premium is set none opens.
        assertNull(Screens.nextStarted());
        prefs.incrementAppStartCounter();
        startMain();
        Intent paywall = Screens.nextStarted();
        assertEquals(PremiumActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("fromMain", paywall.getStringExtra("FROM"));
        prefs.setPremium(true);
        startMain();
        assertNull(Screens.nextStarted());
    }

    @Test
    public void ratePromptAsksThePlayReviewLibraryEveryThirdResumeAtMostThreeTimes() {
        // With needRateShow at 3 the start asks the review library; the failed request leaves
        // reviewInfo null and no dialog showing, and the counters end with needRateShow at 1 and
        // countRate at 1.
        prefs.setNeedRateShow(3);
        MainActivity main = startMain();
        ApiServerRule.await(() -> !ShadowLog.getLogsForTag("ReviewManager").isEmpty());
        // no Play Store here: the library answers with an error, and no dialog shows
        assertEquals("task.isNotSuccessful", ShadowLog.getLogsForTag("ReviewManager").get(0).msg);
        assertNull(main.reviewInfo);
        assertFalse(main.rateDialog.isShowing());
        assertEquals(1, prefs.getNeedRateShow());
        assertEquals(1, prefs.getCountRate());

        // With countRate already at 3 the prompt is not asked again, so needRateShow stays at 3
        // after another start.
        prefs.setCountRate(3);
        prefs.setNeedRateShow(3);
        Screens.open(new Intent(app, MainActivity.class));
        assertEquals(3, prefs.getNeedRateShow());
    }

    @Test
    public void backClosesTheDrawerThenLeavesTheMembersHistory() {
        api.befriend(me, BOB_PHONE, bob);
        locate(bob, 52.50, 13.45, 87, 5, "still");
        MainActivity main = startMain();
        GoogleMap map = map();
        ApiServerRule.await(() -> marker(map, String.valueOf(bobId)) != null);
        map.clickMarker(marker(map, String.valueOf(bobId)));
        map.clickInfoWindow();
        MainMapFragment fragment = MainMapFragment.COMPANION.getInstance();
        assertEquals(MainMapFragment.MODE_DETAIL, fragment.getCurrentMode());
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // false opens the drawer without animation so it is open at once; closing it by back does
        // animate, hence the frames.
        drawer.openDrawer(GravityCompat.START, false);

        main.getOnBackPressedDispatcher().onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(MainMapFragment.MODE_DETAIL, fragment.getCurrentMode());
        // The second back leaves detail mode for the map, hides the history and keeps bob's
        // marker; only the third back finishes the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(MainMapFragment.MODE_MAP, fragment.getCurrentMode());
        assertEquals(View.GONE, main.findViewById(R.id.historyContainer).getVisibility());
        assertNotNull(marker(map, String.valueOf(bobId)));
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }
}
