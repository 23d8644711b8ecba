/*
 * Collects the user's name during registration with one text field, prefilled from AppPreferences,
 * and a next button that also fires when Enter is pressed in the field. On submit, a non-empty
 * name is saved to AppPreferences and the hosting RegistrationActivity is told to move on. An
 * empty field only shows a toast. The views and the preferences object are bound in
 * onActivityCreated, after onCreateView has inflated the layout, so every handler depends on that
 * order.
 */
package app.registration;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AnalyticsNames;
import app.util.ViewUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.AppPreferences;
import app.core.StringUtils;

import family.tracker.my.R;
import family.tracker.my.activities.registration.RegistrationActivity;

import analytics.AnalyticsTracker;

public class NameFragment extends Fragment {

    public static final String TAG = "c";

    private View rootView;
    /**
     * Static reference set by both newInstance and onCreateView, so it points at whichever
     * fragment was created or inflated last; nothing in this class clears it.
     */
    private static NameFragment instance;
    AppPreferences preferences;
    EditText nameEdit;
    Button nextButton;

    public FirebaseAnalytics analytics;
    Bundle arguments = new Bundle();


    private void initViews() {
        nameEdit = rootView.findViewById(R.id.name_edit);
        ViewUtils.focusInput(nameEdit);

        nextButton = rootView.findViewById(R.id.buttonNext);

        nextButton.setOnClickListener((view) -> onNextClicked(view));

        // Preferences is assigned here, so onActivityCreated has to run initViews before it reads
        // the saved name.
        preferences = AppPreferences.getInstance(getContext().getApplicationContext());

        nameEdit.setOnKeyListener((view, keyCode, event) -> onNameKey(view, keyCode, event));
    }



    public static NameFragment newInstance() {
        instance = new NameFragment();
        return instance;
    }

    private void onNextClicked(View view) {
        submitName();
    }

    /**
     * Enter's non-down events are consumed, so Enter triggers the click once, on key down only.
     * Other keys' events return false, so they reach the EditText and then the activity (Back).
     */
    private boolean onNameKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return keyCode == KeyEvent.KEYCODE_ENTER;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Perform action on key press
            nextButton.performClick();
            return true;
        }else
        {
            return false;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_registration_name_new, container, false);
        instance = this;

        analytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        AnalyticsTracker.getInstance(getContext()).logEvent(AnalyticsNames.registrationName);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        // This may be null when nothing has been saved yet, and fillName then leaves the field as
        // the layout defines it.
        String name = preferences.getUserName();
        fillName(name);
    }

    /**
     * Does nothing while the fragment is detached; otherwise it assumes the host is a
     * RegistrationActivity, so any other host fails the cast.
     */
    public void goToNextStep() {
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).onNextClicked();
        }
    }

    public void submitName()
    {

        // The raw Editable is checked, and a non-empty value is stored exactly as typed, with no
        // trimming.
        if(StringUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.registration_enter_name), Toast.LENGTH_LONG).show();
        }else {
            preferences.setUserName(nameEdit.getText().toString());
            goToNextStep();
        }
    }


    public void fillName(String name)
    {
        if (name!=null)
            nameEdit.setText(name);
    }


}
