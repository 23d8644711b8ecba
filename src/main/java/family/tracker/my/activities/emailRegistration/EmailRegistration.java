/*
 * Registration screen that sets its layout, gets the Firebase Analytics instance and opens with
 * EmailSignInFragment placed through BaseActivity.showFragment.
 */
package family.tracker.my.activities.emailRegistration;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.registration.NameFragment;

import family.tracker.my.R;
import family.tracker.my.activities.BaseActivity;

import registration.EmailSignInFragment;

public class EmailRegistration extends BaseActivity {

    public FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // The instance is kept in a public field, and nothing is logged here.
        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        // The email registration flow opens with EmailSignInFragment.create().
        showFragment(EmailSignInFragment.create(), EmailSignInFragment.TAG);
    }
}
