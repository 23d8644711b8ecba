/*
 * Collects a place's name, position and radius and sends them to the server as a new place. The
 * position comes from the edited place or from the Places search, whose result reaches this
 * fragment through the static instance, which is set in onCreate and cleared in onDestroy. Saving
 * checks name, position and radius in that order and then calls addPlace. Once the add succeeds,
 * the old entry is deleted only for an edited place of type Place, and the back stack is popped.
 */
package app.places;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;

import app.callback.HTrackCallback;
import app.core.AppPreferences;
import family.tracker.my.R;
import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.Place;
import tracker.tech.library.network.models.ResponseAddPlace;

/**
 * Adds a place: a name, a position picked in the Places search (request code 9, whose result
 * PlaceActivity hands to onPlaceSelected) and a radius in metres. With "true" it edits the place
 * selected in AppPreferences: a saved place is stored anew and its old entry deleted, a popular
 * place is added.
 */
public class AddPlaceFragment extends Fragment {
    public static final String TAG = "AddPlaceFragment";
    /**
     * Only the exact string "true" under this key turns on editing.
     */
    private static final String ARG_EDIT = "edit";
    /**
     * The search is started on the activity, not the fragment, so the result arrives in the
     * activity's onActivityResult and has to be matched there by this code.
     */
    private static final int PLACE_REQUEST_CODE = 9;

    /** The fragment on screen, which the picked place goes to; null when none is. */
    private static AddPlaceFragment instance;

    private EditText nameView;
    private EditText radiusView;
    private TextView positionView;
    /**
     * Null until a position is shown; save refuses to send without one.
     */
    private LatLng position;
    /**
     * Null unless the edit argument is "true" and the preferences hold a selected place.
     */
    private Place editedPlace;

    /**
     * Any value other than "true", null included, gives an empty form.
     */
    public static AddPlaceFragment newInstance(String edit) {
        AddPlaceFragment fragment = new AddPlaceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EDIT, edit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null before the first onCreate and after the shown fragment's onDestroy, so callers must
     * check it.
     */
    public static AddPlaceFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected never receives the Up arrow (android.R.id.home).
        setHasOptionsMenu(true);
        // The most recently created fragment wins.
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_place, container, false);
        // The casts require the host to be an AppCompatActivity.
        Toolbar toolbar = rootView.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameView = rootView.findViewById(R.id.place_name_edit);
        radiusView = rootView.findViewById(R.id.place_radius_edit);
        positionView = rootView.findViewById(R.id.place_position);
        Button searchButton = rootView.findViewById(R.id.place_search_button);
        Button saveButton = rootView.findViewById(R.id.place_save_button);

        // requireArguments throws when the fragment was built without arguments, as newInstance
        // always gives some.
        if ("true".equals(requireArguments().getString(ARG_EDIT))) {
            editedPlace = AppPreferences.getInstance(getContext()).getSelectedPlace();
        }
        if (editedPlace != null) {
            nameView.setText(editedPlace.getName());
            // The cast truncates to whole metres, so 150.7 shows as "150" and is saved as 150.0
            // unless retyped.
            radiusView.setText(String.valueOf((int) editedPlace.getRadius()));
            // This also sets position, so an edit can be saved without a new search.
            showPosition(new LatLng(editedPlace.getLatitude(), editedPlace.getLongitude()));
        }

        searchButton.setOnClickListener(v -> openPlaceSearch());
        saveButton.setOnClickListener(v -> save());
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The reference is cleared only when it is still this fragment, so a newer fragment
        // created before this one is destroyed keeps it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The search's result comes to the activity with request code 9. */
    private void openPlaceSearch() {
        // Only the name and lat/lng fields are requested, which are exactly what onPlaceSelected
        // reads.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY,
                Arrays.asList(com.google.android.libraries.places.api.model.Place.Field.NAME,
                        com.google.android.libraries.places.api.model.Place.Field.LAT_LNG))
                .build(requireContext());
        requireActivity().startActivityForResult(intent, PLACE_REQUEST_CODE);
    }

    /** Takes the picked place's position, and its name when none is typed yet. */
    public void onPlaceSelected(com.google.android.libraries.places.api.model.Place place) {
        // A name typed before the search is kept.
        if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
            nameView.setText(place.getName());
        }
        showPosition(place.getLatLng());
    }

    private void showPosition(LatLng latLng) {
        position = latLng;
        positionView.setText(getString(R.string.place_position_value, latLng.latitude, latLng.longitude));
    }

    private void save() {
        // Whitespace-only text counts as missing.
        String name = nameView.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(getContext(), R.string.place_name_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        if (position == null) {
            Toast.makeText(getContext(), R.string.place_position_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        double radius;
        try {
            // Empty text throws NumberFormatException, so a blank radius gets the same toast; "
            // 250 " parses to 250.0.
            radius = Double.parseDouble(radiusView.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), R.string.place_radius_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // The manager is kept in a final local so the inner callback can call deletePlace.
        final FamilyNetworkManager network = FamilyNetworkManager.getInstance(requireContext());
        network.addPlace(name, position, radius, new HTrackCallback<ResponseAddPlace>(this) {
            @Override
            public void onError(SdkError error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ApiResponse<ResponseAddPlace> response) {
                // The delete runs only after the add succeeded, so a failed add leaves the old
                // entry in place.
                if (editedPlace != null && editedPlace.getType() == Place.TypePlace.Place) {
                    network.deletePlace(editedPlace.getPlaceId(), new HTrackCallback<ResponseAddPlace>(AddPlaceFragment.this) {
                        @Override
                        public void onError(SdkError error) {
                            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                            // Close runs even when the delete fails, leaving both the new and the
                            // old entry.
                            close();
                        }

                        @Override
                        public void onSuccess(ApiResponse<ResponseAddPlace> response) {
                            close();
                        }
                    });
                } else {
                    close();
                }
            }
        });
    }

    /** Back to the list, which loads the places again when it shows. */
    private void close() {
        // Guards against a callback that arrives after the fragment has been removed.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
