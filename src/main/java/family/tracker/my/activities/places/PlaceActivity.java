/*
 * Hosts the places screen: it starts the analytics screen, reads an optional user id from the
 * launching intent and shows PlacesFragment. It also takes the result of a place autocomplete
 * request marked by placeRequestCode and hands a chosen Place to the live AddPlaceFragment, if one
 * exists.
 */
package family.tracker.my.activities.places;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.AnalyticsTracker;
import app.core.Logger;
import app.places.AddPlaceFragment;
import app.places.PlacesFragment;
import app.util.AnalyticsNames;

import family.tracker.my.R;
import family.tracker.my.activities.BaseActivity;

public class PlaceActivity extends BaseActivity {
	public static final String TAG = "PlaceActivity";
	public String userId;
	public FirebaseAnalytics analytics;
	/**
	 * Only results carrying this request code are handled below; all others go to the superclass.
	 */
	int placeRequestCode = 9; 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == placeRequestCode) {
			if (resultCode == RESULT_OK) {
				Place place = Autocomplete.getPlaceFromIntent(data);
				Logger.info(TAG, "Place: " + place.getName());
				// With no live AddPlaceFragment the chosen place is only logged.
				if (AddPlaceFragment.getInstance() != null) {
					AddPlaceFragment.getInstance().onPlaceSelected(place);
				}
			} else if (resultCode == 2) {
				Status status = Autocomplete.getStatusFromIntent(data);
				Logger.warn(TAG, "Place error: " + status.getStatusMessage());
			}

		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_places);
		this.analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

		AnalyticsTracker.getInstance(this.getApplicationContext()).startScreen(AnalyticsNames.placeActivity);

		// Without a UserId extra the field is left null.
		if (this.getIntent().hasExtra("UserId"))
			this.userId = this.getIntent().getStringExtra("UserId");
		else
			this.userId = null;
		this.showFragment(PlacesFragment.newInstance(), PlacesFragment.TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
