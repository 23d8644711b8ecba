/*
 * Hosts the help alert layout and logs its start to Firebase and the screen to AnalyticsTracker.
 * It closes itself when a local broadcast with the pageChangedEvent action arrives, which
 * EmergencyCallerView sends after a cancel or a sent SOS.
 */
package family.tracker.my.activities.helpAlert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AnalyticsNames;

import family.tracker.my.R;
import family.tracker.my.activities.BaseActivity;

import analytics.AnalyticsTracker;

public class HelpAlertActivity extends BaseActivity {

    Bundle bundle = new Bundle();
    public FirebaseAnalytics analytics;

    /**
     * Finishes the activity on any matching broadcast, whatever its extras.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_alert);

        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        bundle.clear();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "HelpAlertActivity");
        analytics.logEvent(AnalyticsNames.startActivity, bundle);

        // Start tracking Screen
        AnalyticsTracker.getInstance(getApplicationContext())
                .trackScreen(AnalyticsNames.helpAlertActivity);

        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside the app reach it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter(AnalyticsNames.pageChangedEvent));
    }
}
