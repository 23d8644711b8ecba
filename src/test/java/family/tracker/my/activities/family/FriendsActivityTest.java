/*
 * Tests the family screen, FriendsActivity, against the local API server. Before each test Ann is
 * signed in as a premium user and a fake contacts provider is registered; the test then creates
 * friends, requests and invites for her through the API. Screens.describe gives the visible texts,
 * so most checks wait for an expected text, then compare the whole screen or ask the server what a
 * tap changed. Contact names replace users' names where the contacts hold their number, and one
 * failed load leaves the other sections showing.
 */
package family.tracker.my.activities.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executors;

import app.core.AppPreferences;
import family.tracker.my.R;
import family.tracker.my.activities.Screens;
import family.tracker.my.activities.addPeople.AddPeopleActivity;
import family.tracker.my.activities.premium.PremiumActivity;
import family.tracker.my.activities.registration.RegistrationActivity;
import standin.ApiServerRule;

/** The family screen as the main screen's drawer (or an invite) opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FriendsActivityTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private String me;

    /** The phone's contacts (name, number); a "data1=?" query gets the one with that number. */
    public static class Contacts extends ContentProvider {
        /**
         * Mum's number is Bob's E.164 phone, so Bob is listed as Mum; Dan's is in national form
         * and Zed's is too short to be a phone.
         */
        static final String[][] ROWS = {{"Dan", "(201) 555-0104"}, {"Mum", "+12015550102"}, {"Zed", "12"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection: display_name gets the name and every other
            // column the number.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                // Any query with arguments is a lookup by number and keeps only exact matches,
                // e.g. +12015550102 finds Mum but "(201) 555-0102" finds no one; without arguments
                // all three rows come back.
                if (args != null && !args[0].equals(row[1])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < values.length; i++) values[i] = projection[i].equals("display_name") ? row[0] : row[1];
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A user on its own device, with a name and a phone; returns its token. */
    private String user(String device, String name, String phone) {
        // Each user gets an account on its own device.
        String token = api.login(device);
        api.call("POST", "/api/users/me/", token, Map.of("name", name, "phone", phone));
        return token;
    }

    /** A friend request from a user to a phone; returns its code. */
    private String request(String from, String phone) {
        // The created request is wrapped in data; its code is returned.
        return api.call("POST", "/api/users/friends/create_request/", from, Map.of("phone", phone))
                .getAsJsonObject("data").get("code").getAsString();
    }

    private JsonArray list(String path, String token) {
        // Lists whatever the path gives under data, as seen by the token's owner.
        return api.call("GET", path, token, null).getAsJsonArray("data");
    }

    @Before
    public void signIn() {
        // Ann's phone, +12015550101, is the number the other users' requests and befriend calls
        // use.
        me = user("device-ann", "Ann", "+12015550101");
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setSecretKey(me);
        prefs.setUserId(api.userId(me));
        // Premium keeps the paywall away;
        // firstFriendWithoutAccountRegistersAndNonSubscriberGetsPaywall turns it off.
        prefs.setPremium(true);
        // Registers Contacts under the contacts authority, so the app's contact queries get the
        // rows above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** FriendsActivity as the main screen's drawer opens it, once the list shows the text. */
    private FriendsActivity open(String shown) {
        FriendsActivity activity = Screens.open(new Intent(app, FriendsActivity.class));
        // Loads are asynchronous, so this returns only once the given text is on screen.
        ApiServerRule.await(() -> Screens.describe(activity).contains(shown));
        return activity;
    }

    /** Long-presses the row and picks the menu's first item (103, delete). */
    private static void deleteFromMenu(View row) {
        // The long press opens a list dialog; clicking position 0 picks its first item.
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void listShowsFriendsRequestsAndInvitesWithContactNames() {
        // Bob becomes a friend, Carol asks to join Ann, and Ann invites a number with no account.
        String bob = user("device-bob", "Bob", "+12015550102");
        String carol = user("device-carol", "Carol", "+12015550103");
        api.befriend(bob, "+12015550101", me);
        request(carol, "+12015550101");
        request(me, "+12015550199");
        // Granted before opening, so the screen can name Bob by his contact, Mum.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        FriendsActivity activity = open("Mum");
        // The sections load separately, so the wait covers the request and invite too.
        ApiServerRule.await(() -> Screens.describe(activity).contains("Carol") && Screens.describe(activity).contains("+12015550199"));
        // Bob shows as Mum from the contacts; Carol and the invited number have no contact, so
        // they keep the name and the number.
        assertEquals("family.tracker.my.activities.family.FriendsActivity [My family, Asking to join your family, Carol,"
                + " Invites you sent, +12015550199, Your family, Mum, Add people]", Screens.describe(activity));
    }

    @Test
    public void acceptingARequestMakesBothFriends() {
        String carol = user("device-carol", "Carol", "+12015550103");
        request(carol, "+12015550101");
        FriendsActivity activity = open("Carol");
        // Tapping Yes on Carol's row accepts; the wait ends when Carol is listed without the
        // Asking section.
        Screens.row(activity, R.id.recycler_friends, "Carol").findViewById(R.id.buttonYes).performClick();
        ApiServerRule.await(() -> Screens.describe(activity).contains("Carol") && !Screens.describe(activity).contains("Asking"));
        // Checked from Carol's side: her friend list now holds Ann.
        assertEquals("Ann", list("/api/users/friends/", carol).get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void decliningARequestDeletesIt() {
        String carol = user("device-carol", "Carol", "+12015550103");
        request(carol, "+12015550101");
        FriendsActivity activity = open("Carol");
        // Tapping No declines Carol's request.
        Screens.row(activity, R.id.recycler_friends, "Carol").findViewById(R.id.buttonNo).performClick();
        ApiServerRule.await(() -> !Screens.describe(activity).contains("Carol"));
        // Declining leaves Carol neither a pending request nor a friend.
        assertEquals(0, list("/api/users/friends/requests/", carol).size());
        assertEquals(0, list("/api/users/friends/", carol).size());
    }

    @Test
    public void longPressDeletesAFriendOrAnInvite() {
        String bob = user("device-bob", "Bob", "+12015550102");
        api.befriend(bob, "+12015550101", me);
        request(me, "+12015550199");
        FriendsActivity activity = open("Bob");
        ApiServerRule.await(() -> Screens.describe(activity).contains("+12015550199"));
        // Deleting Bob empties the family section, which then shows its empty text while the
        // invite stays.
        deleteFromMenu(Screens.row(activity, R.id.recycler_friends, "Bob"));
        ApiServerRule.await(() -> Screens.describe(activity).contains("No one in your family yet")
                && Screens.describe(activity).contains("+12015550199"));
        // The friendship is gone for Bob as well.
        assertEquals(0, list("/api/users/friends/", bob).size());
        deleteFromMenu(Screens.row(activity, R.id.recycler_friends, "+12015550199"));
        ApiServerRule.await(() -> !Screens.describe(activity).contains("+12015550199"));
        // Deleting the invite removes Ann's sent request on the server.
        assertEquals(0, list("/api/users/friends/requests/", me).size());
    }

    @Test
    public void contactsScreenSendsARequestToAValidNumber() {
        FriendsActivity activity = open("Your family");
        activity.findViewById(R.id.buttonAddFriend).performClick();
        AddPeopleActivity people = Screens.open(Screens.nextStarted());
        // AddPeopleActivity asks for contacts permission with request code 25; Robolectric only
        // records the request, so the test grants it and delivers the result by hand.
        assertEquals(25, shadowOf(people).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        people.onRequestPermissionsResult(25, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ListView contacts = people.findViewById(R.id.contacts_list);
        // Items read "name\nnumber"; index 2 is Zed.
        assertEquals("Zed\n12", contacts.getAdapter().getItem(2));
        // Zed's number is too short and sends nothing, so the screen stays; clicking Dan then
        // sends a request and finishes it.
        contacts.performItemClick(null, 2, 2);
        contacts.performItemClick(null, 0, 0);
        ApiServerRule.await(people::isFinishing);
        JsonArray sent = list("/api/users/friends/requests/", me);
        assertEquals(1, sent.size());
        // Dan's "(201) 555-0104" is sent in E.164 as +12015550104.
        assertEquals("+12015550104", sent.get(0).getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void inviteSendsAnSmsToThePhone() {
        // Name and phone are set in preferences before the invite is opened.
        AppPreferences.getInstance(app).setUserName("Ann");
        AppPreferences.getInstance(app).setPhone("+12015550101");
        // The intent with a phone makes the screen ask for confirmation; its positive button leads
        // to the SMS.
        Screens.open(FriendsActivity.Companion.createIntent(app, "+12015550199"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the button run, so the SMS start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = Screens.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+12015550199", sms.getDataString());
        // The SMS text starts with the invite_to_app string.
        assertTrue(sms.getStringExtra("sms_body").startsWith(app.getString(R.string.invite_to_app)));
    }

    @Test
    public void firstFriendWithoutAccountRegistersAndNonSubscriberGetsPaywall() {
        // The intent with no phone makes the screen start RegistrationActivity.
        Screens.open(FriendsActivity.Companion.createIntent(app, null));
        assertEquals(RegistrationActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        AppPreferences.getInstance(app).setPremium(false);
        Screens.open(new Intent(app, FriendsActivity.class));
        // With premium off, the plain intent starts the paywall instead.
        assertEquals(PremiumActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void oneFailedLoadLeavesTheOtherRows() throws Exception {
        String bob = user("device-bob", "Bob", "+12015550102");
        api.befriend(bob, "+12015550101", me);
        request(me, "+12015550199");
        // In front of the stand-in: the incoming requests (by_phone) fail, last, with a 500.
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Forwards each request to the API server with its Authorization header, except by_phone
        // ones, which wait 500 ms and answer 500 with no body, so they fail after the others have
        // loaded.
        front.createContext("/", ex -> {
            String path = ex.getRequestURI().toString();
            int status = 500;
            byte[] body = new byte[0];
            if (path.contains("by_phone")) {
                try { Thread.sleep(500); } catch (InterruptedException e) { throw new RuntimeException(e); }
            } else {
                // The leading slash is dropped before the path is appended to the server's url().
                HttpURLConnection c = (HttpURLConnection) new URL(api.server().url() + path.substring(1)).openConnection();
                c.setRequestProperty("Authorization", ex.getRequestHeaders().getFirst("Authorization"));
                status = c.getResponseCode();
                body = c.getInputStream().readAllBytes();
            }
            // For HttpServer, -1 means no body follows, while 0 would mean a chunked body.
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A thread pool keeps a sleeping by_phone handler from holding up the forwarded calls.
        front.setExecutor(Executors.newCachedThreadPool());
        front.start();
        // The app's API base URL is pointed at the front server before the activity opens.
        System.setProperty("tracker.api.url", "http://127.0.0.1:" + front.getAddress().getPort() + "/");
        try {
            FriendsActivity activity = open("Bob");
            // The toast marks the failed load, which comes after the 500 ms delay.
            ApiServerRule.await(() -> ShadowToast.getLatestToast() != null);
            // The Asking section is absent, while the invite and family sections still show their
            // rows.
            assertEquals("family.tracker.my.activities.family.FriendsActivity [My family, Invites you sent, +12015550199,"
                    + " Your family, Bob, Add people]", Screens.describe(activity));
        } finally {
            // Stops the front server whether or not the checks pass.
            front.stop(0);
        }
    }
}
