/*
 * Shows one saved place on a map with its radius circle and a centered icon, plus a vertical list
 * of members that MembersAdapter renders against that place and its subscriptions. onCreateView
 * inflates the layout, reads the selected place from AppPreferences, then builds the toolbar, the
 * list and the map; the map is drawn later, when onMapReady fires. Each onResume runs loadMembers,
 * which chains two network calls: subscribed users first, then the place's subscriptions. Only
 * after both succeed are the rows rebuilt, with names taken from device contacts when
 * READ_CONTACTS is granted. The members and subscriptions lists are handed to the adapter once and
 * afterwards only cleared and refilled, never reassigned.
 */
package app.places;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import family.tracker.my.R;
import family.tracker.my.activities.CenterLayoutManager;

import adapters.MembersAdapter;
import analytics.AnalyticsTracker;
import app.callback.HTrackCallback;
import app.core.AppPreferences;
import tracker.location.model.ApiResponse;
import tracker.location.model.MemberItem;
import tracker.location.model.SdkError;
import app.util.AnalyticsNames;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.Place;
import tracker.tech.library.network.models.PlaceSubscription;
import tracker.tech.library.network.models.ResponsePlaceSubscriptions;
import tracker.tech.library.network.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PlaceEditorFragment extends Fragment implements OnMapReadyCallback {
    public static final String TAG = "b";
    private View rootView;
    /**
     * Rows given to MembersAdapter; rebuilt by setMembers from UserInfo entries and emptied by
     * showError.
     */
    private List<MemberItem> members = new ArrayList<>();
    private RecyclerView recyclerView;
    private MembersAdapter membersAdapter;
    private Marker marker;
    private Circle circle;
    private GoogleMap map;
    private TextView placeNameView;
    /**
     * Read from AppPreferences in setupViews; setupRecyclerView, onMapReady and loadMembers all
     * read it, so it must be assigned before any of them runs.
     */
    private Place place;
    /**
     * Subscriptions of the current place, replaced wholesale on each successful loadMembers.
     */
    private ArrayList<PlaceSubscription> subscriptions = new ArrayList<>();
    public FirebaseAnalytics analytics;
    Bundle eventBundle = new Bundle();

    public static PlaceEditorFragment newInstance() {
        return new PlaceEditorFragment();
    }

    /**
     * The map arrives asynchronously through onMapReady, so map, marker and circle stay null until
     * that callback has run.
     */
    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.editor_map_place);
        mapFragment.getMapAsync(this);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        final SnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setOnFlingListener(helper);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter receives the place and the subscriptions along with this fragment, which is
        // why setupViews assigns place before calling this.
        membersAdapter = new MembersAdapter(members, getContext(), place, subscriptions, this);
        recyclerView.setAdapter(membersAdapter);
    }

    private void setupViews() {
        setupToolbar();
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.recycler_editor_places);
        placeNameView = rootView.findViewById(R.id.name_place_editor);
        // Precondition: a place must already be selected before this screen opens, since its name
        // is read on the next line.
        place = AppPreferences.getInstance(getContext().getApplicationContext()).getSelectedPlace();
        placeNameView.setText(place.getName());

        setupRecyclerView();
        setupMap();
    }

    /**
     * Clears the visible rows instead of leaving stale ones, then shows the message briefly; both
     * stages of loadMembers report failures here.
     */
    private void showError(SdkError error) {
        members.clear();
        membersAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editor_place, container, false);

        // initialize Firebase analytics
        analytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        AnalyticsTracker.getInstance(getContext()).trackEvent(AnalyticsNames.editorPlaceNotificationFragment);

        // Every view lookup goes through rootView, so the inflate above must come first.
        setupViews();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the rows after returning from another screen; the
        // first resume comes after onCreateView, so membersAdapter already exists.
        loadMembers();
    }

    /**
     * Overwrites each UserInfo name with the display name of the device contact whose number
     * equals the user's phone; users with no match keep the server name. Does nothing when the
     * fragment is detached or READ_CONTACTS is not granted. The parameter shadows the members
     * field, so the loop walks the UserInfo list rather than the rows.
     */
    public void loadContactNames(List<UserInfo> members) {
        if (!isAdded()) return;
        boolean contactsGranted = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (contactsGranted) {

            String[] proj = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            for (int i = 0; i < members.size(); i++) {
                String phone = members.get(i).getPhone();
                String[] selectionArg = new String[]{phone};
                // One query per user on the calling thread; the selection is plain string equality
                // on NUMBER, so a number stored with different spacing or prefix does not match.
                Cursor cursor = getActivity().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        proj,
                        ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", selectionArg, null
                );
                if (cursor != null) {
                    // When several contacts share the number, only the first row's name is used.
                    if (cursor.moveToFirst()) {
                        members.get(i).setName(cursor.getString(0));
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * The second request starts only after the first succeeds, and the user list from the first is
     * held in the closure until the second answers; a failure at either stage goes to showError.
     */
    public void loadMembers() {
        Context context = getContext().getApplicationContext();
        FamilyNetworkManager.getInstance(context).getSubscribeUsers(new HTrackCallback<List<UserInfo>>(this) {
            @Override
            public void onError(SdkError error) {
                showError(error);
            }

            @Override
            public void onSuccess(ApiResponse<List<UserInfo>> response) {
                List<UserInfo> list = response.getData();

                FamilyNetworkManager.getInstance(context).getPlaceSubscriptions(place.getPlaceId(), new HTrackCallback<ResponsePlaceSubscriptions>(PlaceEditorFragment.this) {
                    @Override
                    public void onError(SdkError error) {
                        showError(error);

                    }

                    @Override
                    public void onSuccess(ApiResponse<ResponsePlaceSubscriptions> subscriptionsResponse) {
                        // Subscriptions are replaced before setMembers rebuilds the rows, so the
                        // adapter sees the matching pair when it is notified.
                        subscriptions.clear();
                        subscriptions.addAll(subscriptionsResponse.getData().getData());

                        setMembers(list);
                        membersAdapter.notifyDataSetChanged();
                    }


                });
            }
        });
    }

    public void setupToolbar() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // turn off a built-in map control
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // center the camera on the place
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(place.getLatitude(), place.getLongitude()));
        LatLngBounds bounds = builder.build();
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 13);
        map.animateCamera(cu, 1000, null);

        // The circle radius is the place radius in meters; the fill is black with alpha 0x55 out
        // of 0xFF, so the map stays visible under it.
        CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(place.getLatitude(), place.getLongitude()))
                .radius(place.getRadius())
                .fillColor(0x55000000)
                .strokeWidth(5)
                .strokeColor(Color.BLACK);
        circle = map.addCircle(circleOptions);

        // Anchor 0.5, 0.5 centers the icon on the place instead of the default bottom-center
        // placement.
        marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(place.getLatitude(), place.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_black))
                .anchor(0.5f, 0.5f));
    }

    /**
     * Names are resolved first by loadContactNames, which edits the UserInfo objects, so the
     * MemberItem rows built afterwards pick up the contact names. Each userId string is parsed to
     * an int; a non-numeric id throws NumberFormatException, leaving members only partly rebuilt.
     */
    public void setMembers(List<UserInfo> list) {
        members.clear();
        loadContactNames(list);
        for (int i = 0; i < list.size(); i++) {
            UserInfo userInfo = list.get(i);
            members.add(new MemberItem(Integer.parseInt(userInfo.getUserId()), userInfo.getName(), userInfo.getIcon()));
        }
        membersAdapter.notifyDataSetChanged();
    }
}
