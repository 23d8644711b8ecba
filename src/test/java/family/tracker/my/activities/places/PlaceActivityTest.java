/*
 * Tests the places screen through its UI against the HTTP API that ApiServerRule serves. Before
 * each test, signIn logs in as "device-ann", gives that user a name and phone, and stores the key,
 * user id and premium flag in AppPreferences, so PlaceActivity talks to the server as that user.
 * Helpers create places and read them back over the API, open the activity and wait for text,
 * drive the row long-press menu, and build the picker's result intent. The tests act only through
 * views and dialogs, then check the server's data or the fragments that are shown. They cover the
 * list, add, edit, delete, the paywall, the member switches, and reloads that race with taps or
 * with each other.
 */
package family.tracker.my.activities.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AppPreferences;
import app.places.PlaceEditorFragment;
import app.places.PlacesFragment;
import family.tracker.my.R;
import family.tracker.my.activities.Screens;
import family.tracker.my.activities.premium.PremiumActivity;
import standin.ApiServerRule;

/** The places screen as the main screen's drawer opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaceActivityTest {
    /**
     * A fresh rule per test, so places and users never carry over between tests.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ann's key from login; it is the auth argument to every api.call and also the secret key the
     * app uses, so both sides see the same places.
     */
    private String me;

    @Before
    public void signIn() {
        me = api.login("device-ann");
        api.call("POST", "/api/users/me/", me, Map.of("name", "Ann", "phone", "+12015550101"));
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setSecretKey(me);
        prefs.setUserId(api.userId(me));
        // Premium on lets Add open the editor; the paywall test turns it off again before creating
        // its three places.
        prefs.setPremium(true);
    }

    private long place(String name) {
        // Every helper place sits at the same point with radius 100, and the call returns the new
        // id from data.id.
        return api.call("POST", "/api/places/add/", me, Map.of("name", name, "lat", 40.7, "lng", -74.0, "radius", 100.0))
                .getAsJsonObject("data").get("id").getAsLong();
    }

    private JsonArray places() {
        return api.call("GET", "/api/places/my/", me, null).getAsJsonArray("data");
    }

    /** PlaceActivity as the main screen's drawer opens it, once the list shows the text. */
    private PlaceActivity open(String shown) {
        PlaceActivity activity = Screens.open(new Intent(app, PlaceActivity.class).putExtra("FROM", "NavigationView"));
        // The list loads asynchronously, so the helper polls until the text appears instead of
        // asserting right after the activity opens.
        ApiServerRule.await(() -> Screens.describe(activity).contains(shown));
        return activity;
    }

    /** Long-presses the row and picks a menu item: 0 delete (101), 1 edit (102). */
    private static void menu(View row, int index) {
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the Places picker answers with a picked place. */
    private static Intent picked(String name, double lat, double lng) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeInt(1);
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
        // Rewinds the parcel so Place.CREATOR reads from the start of what was just written.
        parcel.setDataPosition(0);
        return new Intent().putExtra("places/selected_place", Place.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void listShowsPlacesWithHomeAndOfficeLocalized() {
        place("home");
        place("office");
        place("Park");
        PlaceActivity activity = open("Park");
        // Lower-case "home" and "office" come back as "Home" and "Office", while "Park" stays as
        // typed; the title comes first and the add button last.
        assertEquals("family.tracker.my.activities.places.PlaceActivity [My places, Home, Office, Park, Add place]",
                Screens.describe(activity));
    }

    @Test
    public void addingAPlaceSavesThePickedPosition() {
        PlaceActivity activity = open("no places yet");
        activity.findViewById(R.id.button_add_place).performClick();
        // The editor replaces the list after the click, so the test waits until its search button
        // exists.
        ApiServerRule.await(() -> activity.findViewById(R.id.place_search_button) != null);
        ((EditText) activity.findViewById(R.id.place_radius_edit)).setText("150");
        activity.findViewById(R.id.place_search_button).performClick();
        // Takes the intent that the search button started for a result and answers it directly, so
        // no real picker runs and the activity gets the place built by picked.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, picked("Green School", 40.71, -74.01));
        activity.findViewById(R.id.place_save_button).performClick();
        // Waiting for both the new name and the recycler means the save has finished and the list
        // is back.
        ApiServerRule.await(() -> Screens.describe(activity).contains("Green School") && activity.findViewById(R.id.recycler_places) != null);
        // The only place on the server, so index 0 is the one just saved.
        JsonObject saved = places().get(0).getAsJsonObject();
        assertEquals("Green School", saved.get("name").getAsString());
        assertEquals(40.71, saved.get("lat").getAsDouble(), 1e-9);
        assertEquals(-74.01, saved.get("lng").getAsDouble(), 1e-9);
        assertEquals(150.0, saved.get("radius").getAsDouble(), 1e-9);
    }

    @Test
    public void editingAPlaceSavesTheChange() {
        place("Gym");
        PlaceActivity activity = open("Gym");
        // Index 1 is edit; the editor opens filled in with the row's name.
        menu(Screens.row(activity, R.id.recycler_places, "Gym"), 1);
        EditText name = activity.findViewById(R.id.place_name_edit);
        assertEquals("Gym", name.getText().toString());
        name.setText("Pool");
        activity.findViewById(R.id.place_save_button).performClick();
        ApiServerRule.await(() -> Screens.describe(activity).contains("Pool") && activity.findViewById(R.id.recycler_places) != null);
        JsonArray saved = places();
        // Still one place, with lat unchanged at 40.7: the edit changed the existing record rather
        // than adding a second one.
        assertEquals(1, saved.size());
        assertEquals("Pool", saved.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(40.7, saved.get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
    }

    @Test
    public void deletingAPlaceEmptiesTheList() {
        place("Gym");
        PlaceActivity activity = open("Gym");
        // Index 0 is delete; the list then shows its empty text, and the server holds no places.
        menu(Screens.row(activity, R.id.recycler_places, "Gym"), 0);
        ApiServerRule.await(() -> Screens.describe(activity).contains("no places yet"));
        assertEquals(0, places().size());
    }

    @Test
    public void nonSubscriberWithThreePlacesGetsThePaywall() {
        // Turned off before the places exist; with three places, Add starts the paywall instead of
        // the editor.
        AppPreferences.getInstance(app).setPremium(false);
        place("Gym");
        place("Pool");
        place("Park");
        PlaceActivity activity = open("Park");
        activity.findViewById(R.id.button_add_place).performClick();
        Intent next = Screens.nextStarted();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromPlaces", next.getStringExtra("FROM"));
        // The editor never appeared, since its save button can't be found.
        assertTrue(activity.findViewById(R.id.place_save_button) == null);
    }

    @Test
    public void editorSavesTheSwitchesOnTheServer() {
        String bob = api.login("device-bob");
        api.call("POST", "/api/users/me/", bob, Map.of("name", "Bob", "phone", "+12015550102"));
        // Bob is befriended with Ann's phone, so he shows up as a member in the editor of Ann's
        // place.
        api.befriend(bob, "+12015550101", me);
        long home = place("School");
        PlaceActivity activity = open("School");
        // A plain tap opens the editor, unlike the long press, which opens the menu.
        Screens.row(activity, R.id.recycler_places, "School").performClick();
        ApiServerRule.await(() -> Screens.describe(activity).contains("Bob"));
        Switch arrive = activity.findViewById(R.id.member_arrive);
        assertFalse(arrive.isChecked());
        arrive.performClick();
        String path = "/api/places/subscriptions/?place_id=" + home;
        // Turning the arrive switch on creates exactly one subscription row for the place on the
        // server.
        ApiServerRule.await(() -> api.call("GET", path, me, null).getAsJsonArray("data").size() == 1);
        // Back to the list and in again: the editor reads the switches back from the server.
        activity.onBackPressed();
        // Waits until the member list is gone and the place list is back before tapping in again.
        ApiServerRule.await(() -> !Screens.describe(activity).contains("Bob") && Screens.describe(activity).contains("School"));
        Screens.row(activity, R.id.recycler_places, "School").performClick();
        ApiServerRule.await(() -> Screens.describe(activity).contains("Bob"));
        assertTrue(((Switch) activity.findViewById(R.id.member_arrive)).isChecked());
        activity.findViewById(R.id.member_leave).performClick();
        // The leave switch updates the same subscription: afterwards there is still one row, and
        // arrive stays true.
        ApiServerRule.await(() -> api.call("GET", path, me, null).getAsJsonArray("data").get(0).getAsJsonObject().get("is_leave_allowed").getAsBoolean());
        JsonArray subscriptions = api.call("GET", path, me, null).getAsJsonArray("data");
        assertEquals(1, subscriptions.size());
        assertTrue(subscriptions.get(0).getAsJsonObject().get("is_arrive_allowed").getAsBoolean());
    }

    private static PlacesFragment list(PlaceActivity activity) {
        // PlacesFragment is found by its tag; the two reload tests use it to start reloads by
        // hand.
        return (PlacesFragment) activity.getSupportFragmentManager().findFragmentByTag(PlacesFragment.TAG);
    }

    @Test
    public void rowTappedWhileTheListReloadsOpensItsPlace() {
        place("Gym");
        PlaceActivity activity = open("Gym");
        // The tap lands while this reload is still waiting for its answer; the editor must still
        // end up added.
        list(activity).reloadPlaces(); // as on resume
        Screens.row(activity, R.id.recycler_places, "Gym").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(PlaceEditorFragment.TAG).isAdded());
    }

    @Test
    public void overlappingReloadsListEachPlaceOnce() {
        place("Gym");
        PlaceActivity activity = open("Gym");
        RecyclerView rows = activity.findViewById(R.id.recycler_places);
        AtomicInteger answers = new AtomicInteger();
        // Counts onChanged calls so the test can wait for both reloads to answer; one row
        // afterwards shows the second answer replaced the list rather than adding to it.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { answers.incrementAndGet(); }
        });
        list(activity).reloadPlaces();
        list(activity).reloadPlaces();
        ApiServerRule.await(() -> answers.get() == 2);
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
