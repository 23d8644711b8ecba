/*
 * Lists the user's saved places and routes to the editor, add, edit and premium screens.
 * onCreateView wires the views and shows the loading state; each onResume calls reloadPlaces,
 * whose fetch replaces the whole list and lets updateEmptyState pick between the list and the
 * empty layout. Tapping a row stores that place as selected in AppPreferences and opens
 * PlaceEditorFragment, while both add paths, the button and the adapter's second listener, open
 * the premium screen instead once a non-premium user has three places. A context menu on the list
 * deletes or edits the place at the adapter's selected position.
 */
package app.places;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import family.tracker.my.R;
import family.tracker.my.activities.CenterLayoutManager;
import family.tracker.my.activities.places.PlaceActivity;
import family.tracker.my.activities.premium.PremiumActivity;

import app.core.AppPreferences;
import app.util.AnalyticsNames;
import adapters.PlacesAdapter;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;
import app.callback.HTrackCallback;

import java.util.ArrayList;
import java.util.List;

import tracker.tech.library.network.models.Place;
import tracker.tech.library.network.models.ResponseAddPlace;

public class PlacesFragment extends Fragment {
    public static final String TAG = "c";
    private View rootView;
    /**
     * Given to PlacesAdapter; every listener and menu handler here indexes this list by position,
     * so positions must match what the adapter shows.
     */
    private List<Place> places = new ArrayList<>();
    private Button addButton;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private PlacesAdapter placesAdapter;
    private FrameLayout loadingLayout;
    private LinearLayout emptyLayout;
    public String userId;
    public FirebaseAnalytics analytics;
    /**
     * Reused for every analytics event; each handler clears it first so keys from an earlier event
     * do not carry over.
     */
    Bundle eventBundle = new Bundle();

    public static PlacesFragment newInstance() {
        return new PlacesFragment();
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

        // The first listener handles ordinary row taps; the second stores the tapped place as
        // selected and opens AddPlaceFragment with "true", the same argument the edit menu item
        // passes, unless the place limit applies.
        placesAdapter = new PlacesAdapter(places, getContext(), this, new PlacesAdapter.PlaceClickListener() {
            @Override
            public void onClick(int position) {
                eventBundle.clear();
                eventBundle.putString( "item_name", "ClickOnPlace");
                analytics.logEvent(AnalyticsNames.PLACES_EVENT, eventBundle);
                AppPreferences.getInstance(getContext().getApplicationContext()).setSelectedPlace(places.get(position));
                ((PlaceActivity) getActivity()).showFragment(PlaceEditorFragment.newInstance(), PlaceEditorFragment.TAG);
            }
        }, new PlacesAdapter.PlaceClickListener() {
            @Override
            public void onClick(int position) {
                eventBundle.clear();
                eventBundle.putString("item_name", "ClickOnPopularPlace");
                analytics.logEvent(AnalyticsNames.PLACES_EVENT, eventBundle);
                AppPreferences.getInstance(getContext()).setSelectedPlace(places.get(position));
                // non-premium users are limited to 3 places
                if (!AppPreferences.getInstance(getContext()).isPremium() && places.size() >= 3) {
                    // Example: a non-premium user with 3 places gets PremiumActivity with FROM set
                    // to fromPlaces; with 2 places the else branch opens the add screen.
                    Intent premiumIntent = new Intent(getActivity(), PremiumActivity.class);
                    premiumIntent.putExtra("FROM", "fromPlaces");
                    startActivity(premiumIntent);
                } else {
                    ((PlaceActivity) getActivity()).showFragment(AddPlaceFragment.newInstance("true"), AddPlaceFragment.TAG);
                }
            }
        });
        recyclerView.setAdapter(placesAdapter);
    }

    private void setupViews() {
        setupToolbar();
        // These lookups must finish before setupRecyclerView below and before showLoading in
        // onCreateView, since both touch these views.
        loadingLayout = (FrameLayout) rootView
                .findViewById(R.id.loadingLayout);
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.recycler_places);
        addButton = (Button) rootView
                .findViewById(R.id.button_add_place);
        emptyLayout = rootView.findViewById(R.id.not_places_layout);
        setupRecyclerView();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBundle.clear();
                eventBundle.putString("item_name", "ClickAddPlace");
                analytics.logEvent(AnalyticsNames.PLACES_EVENT, eventBundle);
                // non-premium users are limited to 3 places
                if (!AppPreferences.getInstance(getContext()).isPremium() && places.size() >= 3) {
                    // Same gate as the second adapter listener: at places.size() 3 without premium
                    // the premium screen opens, otherwise AddPlaceFragment opens with "false".
                    Intent premiumIntent = new Intent(getActivity(), PremiumActivity.class);
                    premiumIntent.putExtra("FROM", "fromPlaces");
                    startActivity(premiumIntent);
                } else {
                    ((PlaceActivity) getActivity()).showFragment(AddPlaceFragment.newInstance("false"), AddPlaceFragment.TAG);
                }
            }
        });
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Both cases take the place at placesAdapter.getSelectedPosition(), so that index must
        // still match the list; a reload between opening the menu and choosing an item can change
        // which place it points to.
        switch (item.getItemId()) {
            // Delete place
            case 101:
                eventBundle.clear();
                eventBundle.putString( "item_name", "ClickDeletePlace");
                analytics.logEvent(AnalyticsNames.PLACES_EVENT, eventBundle);
                long placeId = places.get(placesAdapter.getSelectedPosition()).getPlaceId();
                // After a successful delete the list is fetched again rather than edited locally,
                // so it reflects what the server now holds; an error only shows a toast and leaves
                // the list as it is.
                FamilyNetworkManager.getInstance(getContext().getApplicationContext())
                        .deletePlace(placeId, new HTrackCallback<ResponseAddPlace>(this) {
                            @Override
                            public void onError(SdkError error) {
                                Toast.makeText(getContext().getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(ApiResponse<ResponseAddPlace> response) {
                                reloadPlaces();
                            }
                        });
                break;
            // Edit place
            case 102:
                eventBundle.clear();
                eventBundle.putString("item_name", "ClickPlaceChange");
                analytics.logEvent(AnalyticsNames.PLACES_EVENT, eventBundle);
                AppPreferences.getInstance(getContext().getApplicationContext()).setSelectedPlace(places.get(placesAdapter.getSelectedPosition()));
                ((PlaceActivity) getActivity()).showFragment(AddPlaceFragment.newInstance("true"), AddPlaceFragment.TAG);
                break;
        }
        // Every id, including the two handled above, still falls through to the superclass, and
        // its result is what gets returned.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_places, container, false);

        setupViews();
        // The cast requires the host activity to be PlaceActivity; the click handlers rely on the
        // same host for showFragment.
        userId = ((PlaceActivity) getActivity()).userId;

        // initialize Firebase analytics
        analytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());

        // The loading state stays until the first fetch answers, when updateEmptyState replaces it
        // either way.
        showLoading();
        // Enables the long-press context menu on the list, whose choices arrive in
        // onContextItemSelected.
        registerForContextMenu(recyclerView);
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
        reloadPlaces();
    }

    /**
     * Always hides the loading layout; a non-empty list shows the RecyclerView, an empty one shows
     * the empty layout.
     */
    public void updateEmptyState() {
        if (places.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list is kept until the fetch answers; its answer then replaces the whole list, so
     * overlapping reloads do not duplicate it.
     */
    public void reloadPlaces() {
        fetchPlaces();
    }

    /**
     * Each callback returns early once the fragment is detached, since getString and the views
     * need an attached fragment.
     */
    public void fetchPlaces() {
        FamilyNetworkManager.getInstance(getContext()).getPlaces(new HTrackCallback<List<Place>>(this) {
            @Override
            public void onError(SdkError error) {
                if (!isAdded()) return;
                // A failed fetch empties the list, so the empty layout appears instead of the
                // loading state or stale rows.
                places.clear();
                placesAdapter.notifyDataSetChanged();
                updateEmptyState();
            }

            @Override
            public void onSuccess(ApiResponse<List<Place>> response) {
                if (!isAdded()) return;

                List<Place> list = response.getData();
                places.clear();
                for (int i = 0; i < list.size(); i++) {
                    // Each name has any occurrence of the expectedHome resource text replaced by
                    // the home text, and then of expectedOffice by office; both checks run, so a
                    // name containing both gets both replaced.
                    if (list.get(i).getName().contains(getString(R.string.expectedHome))) {
                        list.get(i).setName(list.get(i).getName().replace(getString(R.string.expectedHome), getString(R.string.home)));
                    }
                    if (list.get(i).getName().contains(getString(R.string.expectedOffice))) {
                        list.get(i).setName(list.get(i).getName().replace(getString(R.string.expectedOffice), getString(R.string.office)));
                    }
                    // Every fetched place is typed as Place.TypePlace.Place whatever the server
                    // sent, before being added in server order.
                    list.get(i).setType(Place.TypePlace.Place);
                    places.add(list.get(i));
                }
                placesAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        });
    }

    /**
     * The close icon replaces the default up arrow; pressing it reaches onOptionsItemSelected as
     * android.R.id.home, which goes back.
     */
    public void setupToolbar() {
        toolbar = rootView.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
    }

    public void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }
}
