package family.tracker.my.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import family.tracker.my.R;

/**
 * Base of the app's screens: puts fragments into the screen's {@code R.id.container}.
 */
public class BaseActivity extends AppCompatActivity {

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

    /** The screens' hook for a location provider switched on or off; MainActivity's is empty, so no receiver feeds it. */
    public void onLocationStateChanged() {
    }
}
