package family.tracker.my.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import family.tracker.my.R;

/**
 * Base of the app's screens: puts fragments into the screen's {@code R.id.container} and tells the
 * screen while it is in front when the device's location providers are switched on or off.
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver locationStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLocationStateChanged();
        }
    };

    /**
     * Shows the fragment in the container in place of the current one; when the container already
     * holds a fragment, Back returns to it.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        boolean hasCurrent = manager.findFragmentById(R.id.container) != null;
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(R.id.container, fragment, tag);
        if (hasCurrent) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /** Replaces the container's fragment without a way back to it. */
    public void replaceFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commit();
    }

    /**
     * Shows the fragment over the container's current one as showFragment does: Back brings that
     * one back, resumed afresh (so it shows what the added screen changed).
     */
    public void addFragment(Fragment fragment, String tag) {
        showFragment(fragment, tag);
    }

    /** Called when a location provider is switched on or off while the screen is in front. */
    public void onLocationStateChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(locationStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(locationStateReceiver);
        super.onPause();
    }
}
