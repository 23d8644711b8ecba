/*
 * Shows and edits the account settings: profile image, name, phone, two map-mode switches,
 * notifications and the premium entry. onCreateView inflates the layout and sets analytics, then
 * onActivityCreated wires every listener through bindViews and fills values with refreshUserInfo,
 * so both depend on rootView being set first. A picked image goes through imagePickerLauncher to
 * onImageSelected, which hands the URI to SettingsActivity for cropping; the static instance lets
 * SettingsActivity reach profileImage afterwards. Taps across the rows are counted in tapCount, a
 * field shared by the two switches and the premium row.
 */
package family.tracker.my.activities.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.AnalyticsNames;

import com.google.firebase.analytics.FirebaseAnalytics;

import media.PickVisualMediaContract;

import app.core.StringUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import app.core.AppPreferences;

import family.tracker.my.R;
import family.tracker.my.activities.premium.PremiumActivity;

import app.registration.NameUpdateFragment;
import app.registration.PhoneFragment;
import app.util.ImageUtils;
import app.util.PermissionUtils;
import notifications.NotificationSettingsFragment;

public class AccountSettingsFragment extends Fragment {

    /**
     * Used both as the fragment transaction tag and as the log tag in onImageSelected.
     */
    public static final String TAG = "a";

    CircleImageView profileImage;
    TextView userNameText;
    TextView phoneText;
    TextView versionText;
    LinearLayout imageLayout;
    LinearLayout modeMainLayout;
    LinearLayout modeHistoryLayout;
    LinearLayout notificationsLayout;

    LinearLayout premiumLayout;
    LinearLayout userNameLayout;
    LinearLayout phoneLayout;
    SwitchCompat mainSwitch;
    SwitchCompat historySwitch;

    private Toolbar toolbar;
    private View rootView;
    // Counts taps towards the hidden premium toggle; -1 arms it
    int tapCount = 5;

    public FirebaseAnalytics analytics;
    Bundle eventParams = new Bundle();

    /**
     * Registered as a field initializer so the launcher exists before the fragment reaches
     * STARTED, which registerForActivityResult requires; the callback forwards the picked URI,
     * possibly null, to onImageSelected.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher =
         registerForActivityResult(new PickVisualMediaContract(), uri -> onImageSelected(uri));

    /**
     * Points to the live fragment; createInstance and onCreateView set it and onDestroy clears it,
     * so getInstance returns null once the fragment is destroyed.
     */
    private static AccountSettingsFragment instance;

    public static AccountSettingsFragment createInstance() {
        instance = new AccountSettingsFragment();
        return instance;
    }

    public static AccountSettingsFragment getInstance() { return instance; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onOptionsItemSelected would not receive the toolbar's home
        // button.
        setHasOptionsMenu(true);
    }

    /**
     * Needs rootView, so it may only run after onCreateView. Each plain row click resets tapCount
     * to 5, breaking any half-entered switch sequence.
     */
    private void bindViews() {
        setupToolbar();
        bindProfileViews();
        bindUserViews();
        notificationsLayout = rootView.findViewById(R.id.notifications);
        notificationsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tapCount = 5;
                            eventParams.clear();
                            eventParams.putString("item_name", "ClickNotifications");
                            analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
                            ((SettingsActivity)getActivity()).addFragment( NotificationSettingsFragment.newInstance(), NotificationSettingsFragment.TAG);
                        }
        });
        modeMainLayout = rootView.findViewById(R.id.mode_main);
        mainSwitch = rootView.findViewById(R.id.switch_main);
        modeHistoryLayout = rootView.findViewById(R.id.mode_history);
        historySwitch = rootView.findViewById(R.id.switch_history);
        premiumLayout = rootView.findViewById(R.id.premium);

        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tapCount reaches -1 only through the switch sequence traced at
                // onMainSwitchChanged; this tap then flips the stored flag instead of opening
                // PremiumActivity, and resets the count so the next tap behaves normally.
                if(tapCount == -1) {
                    tapCount = 5;
                    if (AppPreferences.getInstance(getContext()).isBlackDoorPremium()) {
                        eventParams.clear();
                        eventParams.putString("item_name", "PremiumBackdoorDeactivated");
                        analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
                        Toast.makeText(getContext(), getString(R.string.history_unlock_premium), Toast.LENGTH_LONG).show();
                        AppPreferences.getInstance(getContext()).setBlackDoorPremium(false);
                    } else {
                        eventParams.clear();
                        eventParams.putString("item_name", "PremiumBackdoorActivated");
                        analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
                        Toast.makeText(getContext(), getString(R.string.settings_premium_activated), Toast.LENGTH_LONG).show();
                        AppPreferences.getInstance(getContext()).setBlackDoorPremium(true);
                    }
                }
                else {
                    tapCount = 5;
                    eventParams.clear();
                    eventParams.putString("item_name", "ClickPremium");
                    analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
                    Intent premium = new Intent(getActivity(), PremiumActivity.class);
                    premium.putExtra("FROM", "fromSettings");
                    startActivity(premium);
                }
            }
        });
        versionText = rootView.findViewById(R.id.version_text);

        mainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onMainSwitchChanged(isChecked);
            }
        });

        // Clicking the row toggles the switch, which fires the switch listener, so a row click and
        // a direct switch tap both reach the same handler once per state change.
        modeMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainSwitch.setChecked(!mainSwitch.isChecked());
            }
        });

        historySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onHistorySwitchChanged(isChecked);
            }
        });

        modeHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historySwitch.setChecked(!historySwitch.isChecked());
            }
        });
    }

    private void bindProfileViews() {
        profileImage = rootView.findViewById(R.id.profile_image);
        imageLayout = rootView.findViewById(R.id.image_linear);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount = 5;
                onChangeImageClicked();
            }
        });
    }

    private void bindUserViews() {
        userNameText = rootView.findViewById(R.id.userName);
        phoneText = rootView.findViewById(R.id.phone);
        userNameLayout = rootView.findViewById(R.id.user_name_linear);
        userNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount = 5;
                eventParams.clear();
                eventParams.putString("item_name", "ClickUserName");
                analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
                ((SettingsActivity)getActivity()).addFragment( NameUpdateFragment.newInstance(), NameUpdateFragment.TAG);
            }
        });
        phoneLayout = rootView.findViewById(R.id.phone_linear);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount = 5;
                eventParams.clear();
                eventParams.putString("item_name", "ClickPhone");
                analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
                ((SettingsActivity)getActivity()).addFragment( PhoneFragment.newInstance(), PhoneFragment.TAG);
            }
        });
    }

    /**
     * Logs the click first; the picker dialog opens only when PermissionUtils reports storage
     * permission, otherwise this method does nothing further.
     */
    public void onChangeImageClicked() {
        eventParams.clear();
        eventParams.putString("item_name", "ClickChangeImage");
        analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
        FragmentActivity ctx = requireActivity();
        boolean hasPermission = PermissionUtils.checkStoragePermission(ctx);
        if (hasPermission)
            ImageUtils.showImagePickerDialog(ctx, imagePickerLauncher);
    }

    /**
     * The picker result can arrive after the fragment is detached, so a null activity ends here; a
     * null uri is only logged.
     */
    private void onImageSelected(Uri uri) {
        FragmentActivity activity = getActivity();
        if(activity==null) return;
        if (uri != null) {
            // Cropping is started on the activity, so its result reaches
            // SettingsActivity.onActivityResult with request code 33, not this fragment.
            SettingsActivity.startImageCrop(activity, uri);
            Log.d(TAG, "Selected URI: " + uri);
        } else {
            Log.d(TAG, "No media selected");
        }
    }

    /**
     * Each history toggle adds one to tapCount, building the count that onMainSwitchChanged
     * checks, then stores the new state.
     */
    public void onHistorySwitchChanged(boolean isChecked) {
        ++tapCount;
        eventParams.clear();
        if(isChecked)
            eventParams.putString("item_name", "ActivateSatelliteOnHistory");
        else
            eventParams.putString("item_name", "DisableSatelliteOnHistory");
        analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
        AppPreferences.getInstance(getContext()).setSettingHistoryMap(isChecked);
    }

    /**
     * Any main toggle restarts the count at 0 unless exactly four history toggles came since the
     * last one. Trace: a main toggle gives 0, four history toggles give 4, a second main toggle
     * gives -1, and the next premium tap flips the isBlackDoorPremium preference. Starting from 5,
     * a main toggle alone just gives 0.
     */
    public void onMainSwitchChanged(boolean isChecked) {
        if(tapCount !=4){
            tapCount = 0;
        } else {
            tapCount = -1;
        }
        eventParams.clear();
        if(isChecked)
            eventParams.putString("item_name", "ActivateSatelliteOnMain");
        else
            eventParams.putString("item_name", "DisableSatelliteOnMain");
        analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
        AppPreferences.getInstance(getContext()).setSettingMainMap(isChecked);
    }

    /**
     * Runs after bindViews, so the listeners are already attached: setChecked here fires
     * onMainSwitchChanged or onHistorySwitchChanged whenever the stored value differs from the
     * layout's state, which logs an event and moves tapCount.
     */
    public void refreshUserInfo() {
        AppPreferences pref = AppPreferences.getInstance(getContext());

        // An empty icon leaves whatever image the layout provides; otherwise Glide loads it
        // cropped to a circle.
        if (!StringUtils.isEmpty(pref.getIcon())) {
            com.bumptech.glide.Glide.with(getContext())
                    .load(pref.getIcon())
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(profileImage);
        }

        userNameText.setText(pref.getUserName());
        phoneText.setText(pref.getPhone());

        mainSwitch.setChecked(pref.isSettingMainMap());
        historySwitch.setChecked(pref.isSettingHistoryMap());

        Long userId = pref.getUserId();
        // The version is a fixed string; with user id 42 the label reads the settings_version text
        // followed by 1.10.36(user 42 ), and a null id prints as null.
        String versionName = "1.10.36";
        versionText.setText(getString(R.string.settings_version) + versionName + "(user " + userId + " )");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Re-registers this fragment as the instance, covering fragments the system recreates
        // without createInstance.
        instance = this;
        analytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run before refreshUserInfo, since refreshUserInfo writes into the views
        // that bindViews looks up.
        bindViews();

        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The home button, shown as a close icon by setupToolbar, acts like the back key.
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Name and phone are re-read from preferences on every resume; the switches and image are
        // set only in refreshUserInfo.
        userNameText.setText(AppPreferences.getInstance(getContext()).getUserName());
        phoneText.setText(AppPreferences.getInstance(getContext()).getPhone());
    }

    /**
     * Requires a host that is an AppCompatActivity, or the cast fails. It installs the fragment's
     * toolbar as the action bar, so the home button goes to onOptionsItemSelected.
     */
    public void setupToolbar() {
        toolbar = rootView.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
    }
}
