/*
 * Shows ContactsFragment and hands a granted permission result on to it. onCreate sets the layout,
 * records the screen with AnalyticsTracker and adds the fragment. The permission callback forwards
 * only one specific case.
 */
package family.tracker.my.activities.addPeople;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AnalyticsNames;

import family.tracker.my.R;
import family.tracker.my.activities.BaseActivity;

import analytics.AnalyticsTracker;

import people.ContactsFragment;

/**
 * Activity for adding people.
 */
public class AddPeopleActivity extends BaseActivity {

    Bundle bundle = new Bundle();
    public FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        // Start tracking Screen
        AnalyticsTracker.getInstance(getApplicationContext())
                .trackScreen(AnalyticsNames.addPeopleActivity);

        // The fragment is added under CONTACTS_TAG through BaseActivity.showFragment, which the
        // permission path below looks up again through ContactsFragment.getCurrentFragment.
        showFragment(ContactsFragment.newInstance(), ContactsFragment.CONTACTS_TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 25 with the first permission granted is forwarded. Denials, empty
        // results and other codes stop here, and super is not called. The current fragment is
        // checked for null before the result is passed on.
        if (requestCode == 25 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (ContactsFragment.getCurrentFragment() != null) {
                ContactsFragment.getCurrentFragment().onPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


}
