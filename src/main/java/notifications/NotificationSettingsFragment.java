/*
 * Shows one switch bound to the notifications preference. onCreateView reads AppPreferences to set
 * the switch's starting state, then writes every toggle straight back, so the preference holds the
 * setting and there is no separate save step.
 */
package notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.core.AppPreferences;
import family.tracker.my.R;

/**
 * The notification setting of the account screen: whether the app may show its notifications,
 * kept in the preferences.
 */
public class NotificationSettingsFragment extends Fragment {

    public static final String TAG = "NotificationSettingsFragment";

    public static NotificationSettingsFragment newInstance() {
        return new NotificationSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        AppPreferences preferences = AppPreferences.getInstance(requireContext());
        SwitchCompat notificationsSwitch = rootView.findViewById(R.id.switch_notifications);
        // The checked state is set before the listener is attached, so showing the stored value
        // does not fire a write back into the preferences.
        notificationsSwitch.setChecked(preferences.isNotificationsEnabled());
        notificationsSwitch.setOnCheckedChangeListener((button, isChecked) -> preferences.setNotificationsEnabled(isChecked));
        return rootView;
    }
}
