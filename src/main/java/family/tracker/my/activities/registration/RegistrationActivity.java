/*
 * Hosts the registration flow: onCreate shows NameFragment, onNextClicked swaps in
 * PhoneSkipFragment, and finishRegistration logs completion and closes the screen. The "FROM"
 * extra set by the two start methods decides whether finishing also opens MainActivity.
 */
package family.tracker.my.activities.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.registration.PhoneSkipFragment;
import app.util.AnalyticsNames;
import family.tracker.my.R;
import family.tracker.my.activities.BaseActivity;
import family.tracker.my.activities.main.MainActivity;

import java.util.Objects;

import app.registration.NameFragment;

public class RegistrationActivity extends BaseActivity {
    public FirebaseAnalytics analytics;
    Bundle eventParams = new Bundle();

    public static void start(Activity from) {
        Intent intent = new Intent(from.getApplicationContext(), RegistrationActivity.class);
        intent.putExtra("FROM", "ViewPageFragment");
        from.startActivity(intent);
    }

    /**
     * With clear true, the new task replaces the whole back stack, so nothing remains behind
     * registration. The "EmailVerification" tag later makes finishRegistration open MainActivity.
     */
    public static void startFromEmailVerification(Activity from, Boolean clear) {
        Intent intent = new Intent(from, RegistrationActivity.class);
        if(clear)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("FROM", "EmailVerification");
        from.startActivity(intent);
        from.overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left);
    }

    public void onNextClicked() {
        replaceFragment( PhoneSkipFragment.newInstance(), PhoneSkipFragment.TAG);
    }

    public void finishRegistration() {
        analytics.logEvent(AnalyticsNames.registrationComplete, new Bundle());
        Intent intent = getIntent();
        // Only the email-verification entry opens MainActivity; after entry through start, finish
        // returns to whatever screen launched registration.
        if(intent!=null && Objects.equals(intent.getStringExtra("FROM"), "EmailVerification"))
            MainActivity.start(RegistrationActivity.this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // analytics is set just above, before the first fragment is shown, so finishRegistration
        // can use it.
        replaceFragment( NameFragment.newInstance(), NameFragment.TAG);
    }

}
