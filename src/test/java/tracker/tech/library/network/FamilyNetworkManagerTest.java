package tracker.tech.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback.HTrackCallback;
import app.callback.LocationListener;
import app.core.AppPreferences;
import app.core.TimeUtil;
import events.LocationEvent;
import family.tracker.my.R;
import standin.ApiServerRule;
import standin.Result;
import tracker.location.model.HyperTrackLocation;
import tracker.location.model.SdkError;
import tracker.location.model.ValueHolder;
import tracker.tech.library.network.models.Place;
import tracker.tech.library.network.models.RequestListLocations;
import tracker.tech.library.network.models.ResponceDriverInfo;
import tracker.tech.library.network.models.ResponceListLocations;
import tracker.tech.library.network.models.ResponseGetUser;
import tracker.tech.library.network.models.ResponseStatistics;
import tracker.tech.library.network.models.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class FamilyNetworkManagerTest {

    @Rule public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every test except the bad-token one starts here, because the manager's later calls need the
     * token this login keeps.
     */
    private ResponseGetUser login(String deviceId) {
        Result<ResponseGetUser> me = new Result<>();
        FamilyNetworkManager.getInstance(context).getMyUser(deviceId, me);
        return me.await();
    }

    @Test
    public void deviceLoginThenMeAndTheTokenKeptForTheNextStart() {
        ResponseGetUser user = login("device-a");
        assertEquals("device-a", user.getData().getDeviceId());
        AppPreferences prefs = AppPreferences.getInstance(context);
        assertEquals(user.getData().getId(), (long) prefs.getUserId());
        // The invite code is stored in prefs as the QR code.
        assertEquals(user.getData().getInviteCode(), prefs.getQrCode());

        // A new start loads the stored token: the server knows this user without a new login.
        ApiServerRule.resetNetworkManager();
        Result<ResponseGetUser> named = new Result<>();
        FamilyNetworkManager.getInstance(context).setName("Ann", named);
        // No second login takes place: the rebuilt manager sends the token from prefs, and the
        // server answers with the same user.
        assertEquals(user.getData().getId(), named.await().getData().getId());
        assertEquals("Ann", api.server().user(user.getData().getId()).get("name").getAsString());
    }

    @Test
    public void friendRequestByPhoneSeenAndAcceptedByTheOtherUser() {
        long me = login("device-a").getData().getId();
        FamilyNetworkManager network = FamilyNetworkManager.getInstance(context);
        Result<ResponseGetUser> phone = new Result<>();
        // The phone is set with spaces, while the other device asks for the compact form, and the
        // request still finds this user.
        network.setPhone("+1 555 0100", phone);
        phone.await();
        // Another device asks for this phone, through the server's own API.
        String bob = api.login("device-b");
        api.call("POST", "/api/users/me/", bob, Map.of("name", "Bob"));
        api.call("POST", "/api/users/friends/create_request/", bob, Map.of("phone", "+15550100"));

        Result<List<UserInfo>> requests = new Result<>();
        network.getRequestFollowers(requests);
        List<UserInfo> asked = requests.await();
        assertEquals(1, asked.size());
        assertEquals("Bob", asked.get(0).getName());

        Result<?> accepted = new Result<>();
        // Result<?> is passed as a raw HTrackCallback here because the callback's type argument
        // cannot be named.
        network.confirmSubscribe(asked.get(0).getCode(), (HTrackCallback) accepted);
        accepted.await();
        Result<List<UserInfo>> friends = new Result<>();
        network.getSubscribeUsers(friends);
        assertEquals("Bob", friends.await().get(0).getName());
        JsonObject bobsFriends = api.call("GET", "/api/users/friends/", bob, null);
        // The friendship goes both ways: Bob's own list, read through the server, holds this user.
        assertEquals(me, bobsFriends.getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonObject("friend_user").get("id").getAsLong());
    }

    @Test
    public void placeAddedListedAndDeleted() {
        login("device-a");
        FamilyNetworkManager network = FamilyNetworkManager.getInstance(context);
        Result<?> added = new Result<>();
        network.addPlace("Home", new LatLng(52.52, 13.40), 120.0, (HTrackCallback) added);
        added.await();

        Result<List<Place>> listed = new Result<>();
        network.getPlaces(listed);
        Place home = listed.await().get(0);
        assertEquals("Home", home.getName());
        // The radius comes back unchanged as 120.
        assertEquals(120.0, home.getRadius(), 0);

        Result<?> deleted = new Result<>();
        network.deletePlace(home.getPlaceId(), (HTrackCallback) deleted);
        deleted.await();
        Result<List<Place>> after = new Result<>();
        network.getPlaces(after);
        // After the delete the list is empty, not missing, because the user had only the one
        // place.
        assertTrue(after.await().isEmpty());
    }

    /** One fix every minute from 10:00 UTC, lat growing by step degrees each time. */
    private static List<LocationEvent> track(long start, String activity, double fromLat, double step, float speed) {
        // Three fixes give two steps, so a track covers 2 × step degrees over two minutes.
        List<LocationEvent> events = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Location l = new Location("gps");
            l.setLatitude(fromLat + i * step);
            l.setLongitude(13.40);
            l.setSpeed(speed);
            l.setTime(start + i * 60_000L);
            HyperTrackLocation fix = new HyperTrackLocation(l, "gps", 80);
            fix.setActivity(activity);
            events.add(new LocationEvent(fix));
        }
        return events;
    }

    /** Uploads the events as the user's and reads that day's timeline back. */
    private List<ResponceListLocations> uploadAndReadTimeline(long me, long day, List<LocationEvent> events) {
        FamilyNetworkManager network = FamilyNetworkManager.getInstance(context);
        network.sendEvents(network.toRequestLocations(events), events);
        // Sending is fire and forget, so the test waits until the server holds every fix before
        // asking for the timeline.
        ApiServerRule.await(() -> api.server().locations(me).size() == events.size());
        Result<List<ResponceListLocations>> timeline = new Result<>();
        // Only the day is filled in the request, so the timeline covers the whole of that day.
        network.getLocationTimeLines(new RequestListLocations(null, TimeUtil.format(new Date(day)), null), timeline);
        return timeline.await();
    }

    @Test
    public void locationsUploadedAndReadBackAsTimelineStatisticsAndDriverReport() {
        long me = login("device-a").getData().getId();
        FamilyNetworkManager network = FamilyNetworkManager.getInstance(context);
        long day = TimeUtil.parse("2024-05-01T10:00:00.000Z").getTime();
        // A 2-minute walk north (about 78 m a minute), then a 2-minute drive (about 1 km a minute).
        List<LocationEvent> events = track(day, "walking", 52.5000, 0.0007, 1.3f);
        // The drive starts three minutes after the walk, 0.009° north of the walk's last fix at
        // 52.5014.
        events.addAll(track(day + 180_000L, "in_vehicle", 52.5104, 0.009, 16.7f));
        List<ResponceListLocations> segments = uploadAndReadTimeline(me, day, events);
        assertEquals(52.5, api.server().locations(me).get(0).get("lat").getAsDouble(), 1e-9);
        assertEquals(2, segments.size());
        // The timeline lists its newest segment first.
        assertEquals(8, segments.get(0).getMotionType()); // ride, the latest first
        // 2 × 0.009° at about 111.2 km a degree gives 2001 m.
        assertEquals(2001, segments.get(0).getDistance(), 5);
        assertEquals(2, segments.get(1).getMotionType()); // walk
        // 2 × 0.0007° gives about 156 m.
        assertEquals(156, segments.get(1).getDistance(), 2);

        Result<ResponseStatistics> stats = new Result<>();
        network.getStatistics(String.valueOf(me), new Date(day), stats);
        ResponseStatistics s = stats.await();
        assertEquals(156, s.getWalkDistSafe(), 2);
        // The 0.009° gap from the walk's end to the drive's start adds about 1001 m to the 2001 m
        // of the drive.
        assertEquals(3002, s.getDriveDistSafe(), 5); // the walk's end to the drive's start counts too
        // The statistics report speed in m/s, as it was recorded.
        assertEquals(16.7, s.getMaxSpeedSafe(), 0.01);

        AtomicReference<Object> report = new AtomicReference<>();
        network.getDriverInfo((int) me, new LocationListener() {
            @Override public void onSuccess(ValueHolder data) { report.set(data.getValue()); }
            @Override public void onError(SdkError sdkError) { report.set(sdkError); }
        });
        ApiServerRule.await(() -> report.get() != null);
        // The report's three points are the drive's three fixes.
        assertEquals(3, ((ResponceDriverInfo) report.get()).getLatLngList().size());
        assertEquals(16.7, ((ResponceDriverInfo) report.get()).getMaxSpeed(), 0.01);
    }

    @Test
    public void aWalkOfExactlyAnHourShowsOneHour() {
        long me = login("device-a").getData().getId();
        long day = TimeUtil.parse("2024-05-01T10:00:00.000Z").getTime();
        // fixes at 0, 1, 2, then 58, 59 and 60 minutes: one walk of 60 minutes
        List<LocationEvent> events = track(day, "walking", 52.5000, 0.0007, 1.3f);
        // The second track starts at 52.5021, where a fourth step of the first would fall, so the
        // walk carries on without a jump.
        events.addAll(track(day + 58 * 60_000L, "walking", 52.5021, 0.0007, 1.3f));
        List<ResponceListLocations> segments = uploadAndReadTimeline(me, day, events);
        assertEquals(1, segments.size());
        // The segment runs from the first fix to the last, 60 minutes, and the string shows it as
        // whole hours plus minutes.
        assertEquals("1 h 0 min", segments.get(0).getTimeIntervalDurationString(context));
    }

    @Test
    public void unknownTokenIsRefusedAndTheRefusalReachesOnError() {
        // A token the server never issued is stored without any login, so every request is
        // refused.
        AppPreferences.getInstance(context).setToken("not-a-token-of-this-server");
        Result<List<UserInfo>> friends = new Result<>();
        FamilyNetworkManager.getInstance(context).getSubscribeUsers(friends);
        ApiServerRule.await(() -> friends.outcome.get() != null);
        // The refusal reaches onError with the generic bad-response message, not a success with an
        // empty list.
        assertEquals(context.getString(R.string.bad_response), ((SdkError) friends.outcome.get()).getMessage());

        // the timeline's refusal too, not an empty timeline
        Result<List<ResponceListLocations>> timeline = new Result<>();
        FamilyNetworkManager.getInstance(context).getLocationTimeLines(new RequestListLocations(null, TimeUtil.format(new Date()), null), timeline);
        ApiServerRule.await(() -> timeline.outcome.get() != null);
        assertEquals(context.getString(R.string.bad_response), ((SdkError) timeline.outcome.get()).getMessage());
    }
}
