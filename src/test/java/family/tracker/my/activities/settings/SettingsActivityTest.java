package family.tracker.my.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.core.AppPreferences;
import app.country.CountryPickerDialog;
import app.registration.NameUpdateFragment;
import app.registration.PhoneFragment;
import app.util.AppUtils;
import app.util.CountryUtils;
import family.tracker.my.R;
import family.tracker.my.activities.Screens;
import family.tracker.my.activities.main.MainActivity;
import family.tracker.my.activities.main.MainMapFragment;
import family.tracker.my.activities.premium.PremiumActivity;
import notifications.NotificationSettingsFragment;
import standin.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * A new server runs for each test, so user ids, tokens and stored fields never carry over from
     * one test to the next.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    /**
     * The server's id for the signed-in user, used to read that user's record back from the
     * server.
     */
    private long userId;

    @Before
    public void signIn() {
        // Logging in through the server's own HTTP API yields a real token, so the app's later
        // requests are accepted as this user.
        String token = api.login("settings-test-device");
        userId = api.userId(token);
        prefs.setSecretKey(token);
        prefs.setUserId(userId);
        prefs.setUserName("Old Name");
        prefs.setPhone("+15550100");
        // Clearing the cached country lets the phone screen choose its country afresh in each
        // test; one test sets it on purpose.
        CountryUtils.Companion.setCachedCountry(null);
    }

    /** SettingsActivity as the main screen's drawer opens it. */
    private SettingsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // The FROM extra marks the drawer as the caller, and the other tests rely on the screen as
        // it opens from there.
        intent.putExtra("FROM", "NavigationView");
        return Screens.open(intent);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View screen(SettingsActivity activity, String tag) {
        // Throws if no fragment has the tag or the fragment has no view, so a screen that failed
        // to open fails the test at this point.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    @Test
    public void nameAndPhoneChangesReachTheServer() {
        SettingsActivity activity = open();
        View account = screen(activity, AccountSettingsFragment.TAG);
        // The name comes from the prefs that signIn set, not from the server.
        assertEquals("Old Name", text(account, R.id.userName));

        click(account, R.id.user_name_linear);
        View name = screen(activity, NameUpdateFragment.TAG);
        ((EditText) name.findViewById(R.id.name_edit)).setText("Ann Lee");
        click(name, R.id.next_button);
        // The name is saved only after the server's reply, so the test waits for prefs to change
        // before reading the server.
        ApiServerRule.await(() -> "Ann Lee".equals(prefs.getUserName()));
        assertEquals("Ann Lee", api.server().user(userId).get("name").getAsString());

        // The account screen is looked up again instead of reusing the earlier View, because the
        // name screen was pushed over it in between.
        account = screen(activity, AccountSettingsFragment.TAG);
        click(account, R.id.phone_linear);
        View phone = screen(activity, PhoneFragment.TAG);
        click(phone, R.id.linerCountry);
        // The dialog's rows follow the order of CountryPickerDialog.countries, so the index of the
        // GB entry is the row to click.
        for (int i = 0; i < CountryPickerDialog.countries.size(); i++) {
            if (CountryPickerDialog.countries.get(i).getIsoCode().equals("GB")) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        }
        ((EditText) phone.findViewById(R.id.phone)).setText("2070313000");
        click(phone, R.id.next_button);
        // the server's E.164 form, not the typed text, is what the app keeps
        ApiServerRule.await(() -> "+442070313000".equals(prefs.getPhone()));
        assertEquals("+442070313000", api.server().user(userId).get("phone").getAsString());

        // Idling once more lets the account screen refresh from prefs before its text is checked.
        idle();
        account = screen(activity, AccountSettingsFragment.TAG);
        assertEquals("Ann Lee", text(account, R.id.userName));
        assertEquals("+442070313000", text(account, R.id.phone));
        // Saving name and phone returns to the account screen but leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void badPhoneIsRefusedWithItsMessageAndNothingSent() {
        CountryUtils.Companion.setCachedCountry("zz"); // no such country: the default one (US) is taken
        SettingsActivity activity = open();
        click(screen(activity, AccountSettingsFragment.TAG), R.id.phone_linear);
        View phone = screen(activity, PhoneFragment.TAG);
        // The fallback country fills in the prefix, so the typed "123" becomes "+1123".
        assertEquals("+1", text(phone, R.id.prefixCountry));
        ((EditText) phone.findViewById(R.id.phone)).setText("123");
        click(phone, R.id.next_button);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message joins the localized error, a sample format and the number that was built,
        // one per line.
        assertEquals(activity.getString(R.string.registration_number_is_not_correct) + "\n+XXXXXXXXXXXX\n+1123",
                shadowOf(dialog).getMessage().toString());
        // The number is refused before any request goes out, so the server has no phone and prefs
        // keep the value from signIn.
        assertFalse(api.server().user(userId).has("phone"));
        assertEquals("+15550100", prefs.getPhone());
    }

    @Test
    public void backKeyGoesBackOnce() {
        SettingsActivity activity = open();
        click(screen(activity, AccountSettingsFragment.TAG), R.id.user_name_linear);
        View edit = screen(activity, NameUpdateFragment.TAG).findViewById(R.id.name_edit);
        // A full press, down and then up, is dispatched to the focused field, as a device key
        // would reach it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // One back press removes only the name screen; the activity stays open.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NameUpdateFragment.TAG));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedImageIsCroppedUploadedAndItsUrlStored() throws Exception {
        // Granting the media permission ahead of time lets the image row go straight to the picker
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A real 480×360 PNG on disk gives the cropper an image it can decode.
        ImageIO.write(new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB), "png", picked);
        SettingsActivity activity = open();
        ShadowActivity settings = shadowOf(activity);

        click(screen(activity, AccountSettingsFragment.TAG), R.id.image_linear);
        Intent pick = settings.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        // The picker result is fed back by hand and carries the PNG's file URI as its data.
        settings.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        // A picked image goes to the cropper first and is uploaded only after cropping.
        Intent crop = settings.getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // Robolectric has no EGL to ask for the texture size: the cropper's own fallback (2048)
        ReflectionHelpers.setStaticField(Class.forName("com.canhub.cropper.BitmapUtils"), "mMaxTextureSize", 2048);
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        // The cropper loads the image asynchronously, and its crop rectangle stays null until
        // then.
        ApiServerRule.await(() -> cropper.cropView.getCropRect() != null);
        click(cropper.getWindow().getDecorView(), R.id.rotate_right_button);
        click(cropper.getWindow().getDecorView(), R.id.done_cropping_button);
        ApiServerRule.await(cropper::isFinishing);
        Intent cropped = shadowOf(cropper).getResultIntent();
        // The cropped JPEG's path comes back as a URI string in the input_image_uri extra.
        File jpeg = new File(Uri.parse(cropped.getStringExtra("input_image_uri")).getPath());
        assertEquals(AppUtils.getImagesDirectory(activity), jpeg.getParent());
        assertTrue(jpeg.getName().endsWith(".jpg") && jpeg.length() > 0);

        // Passing the cropper's result to settings under the crop intent starts the upload.
        settings.receiveResult(crop, Activity.RESULT_OK, cropped);
        ApiServerRule.await(() -> prefs.getIcon() != null);
        JsonObject avatar = api.server().user(userId).getAsJsonObject("avatar_image");
        assertEquals(avatar.get("image").getAsString(), prefs.getIcon());
        // The stored icon URL matches the server's avatar value and ends with the cropped file's
        // name, so the uploaded file is the cropped JPEG.
        assertTrue(prefs.getIcon().endsWith("/" + jpeg.getName()));
    }

    @Test
    public void mapSwitchesAreStoredAndReadByTheMainMap() {
        SettingsActivity activity = open();
        View account = screen(activity, AccountSettingsFragment.TAG);
        click(account, R.id.mode_main);
        // Turning on the main-map switch leaves the history-map one untouched.
        assertTrue(prefs.isSettingMainMap());
        assertFalse(prefs.isSettingHistoryMap());
        click(account, R.id.mode_history);
        // The second click on the history switch turns it back off: each click flips the stored
        // value.
        click(account, R.id.mode_history);
        assertFalse(prefs.isSettingHistoryMap());
        // A newly opened settings screen reads its switches from prefs, so the stored value shows
        // again.
        assertTrue(((SwitchCompat) open().findViewById(R.id.switch_main)).isChecked());

        // The main screen is built afterwards so its map reads the switch value already stored.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        SupportMapFragment map = (SupportMapFragment) MainMapFragment.COMPANION.getInstance()
                .getChildFragmentManager().findFragmentById(R.id.mainMap);
        GoogleMap[] shown = new GoogleMap[1];
        map.getMapAsync(m -> shown[0] = m);
        idle();
        // With the main-map switch on, the main map is shown as satellite.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, shown[0].getMapType());
    }

    @Test
    public void notificationSettingIsStoredAndShownAgain() {
        SettingsActivity activity = open();
        click(screen(activity, AccountSettingsFragment.TAG), R.id.notifications);
        SwitchCompat toggle = screen(activity, NotificationSettingsFragment.TAG).findViewById(R.id.switch_notifications);
        // Notifications are on when nothing has been stored yet.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(prefs.isNotificationsEnabled());

        // A second settings screen must read the stored value, not the state of the first screen's
        // switch.
        activity = open();
        click(screen(activity, AccountSettingsFragment.TAG), R.id.notifications);
        toggle = screen(activity, NotificationSettingsFragment.TAG).findViewById(R.id.switch_notifications);
        assertFalse(toggle.isChecked());
    }

    @Test
    public void premiumRowOpensThePaywallAndTheHiddenSwitchGrantsNothing() {
        SettingsActivity activity = open();
        View account = screen(activity, AccountSettingsFragment.TAG);
        // The version row joins the localized label, the version name and the signed-in user's id.
        assertEquals(activity.getString(R.string.settings_version) + "1.10.36(user " + userId + " )",
                text(account, R.id.version_text));
        click(account, R.id.premium);
        // getNextStartedActivity also takes the intent off the queue, so the null check at the end
        // concerns only what comes after this click.
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the hidden sequence: main switch, history switch four times, main switch, then premium
        click(account, R.id.mode_main);
        for (int i = 0; i < 4; i++) click(account, R.id.mode_history);
        click(account, R.id.mode_main);
        click(account, R.id.premium);
        // The sequence sets only the back-door flag; the real premium flag stays false.
        assertTrue(prefs.isBlackDoorPremium());
        assertFalse(prefs.isPremium());
        // The premium click that ends the sequence starts no screen, not even the paywall.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
