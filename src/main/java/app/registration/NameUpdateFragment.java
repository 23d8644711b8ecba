/*
 * Lets a registered user change their name on the server. The field is prefilled from
 * AppPreferences, and Enter or the next button validates it. A non-empty name is sent through
 * FamilyNetworkManager.setName while a non-cancelable progress dialog is shown. On success the
 * name echoed back in the response is saved to AppPreferences and navigation goes through the back
 * dispatcher; on failure the dialog closes and the error message is toasted.
 */
package app.registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AnalyticsNames;
import app.util.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.AppPreferences;
import app.core.StringUtils;

import family.tracker.my.R;

import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponseGetUser;

import analytics.AnalyticsTracker;
import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;
import app.callback.HTrackCallback;

public class NameUpdateFragment extends Fragment {

    public static final String TAG = "f";

    private View rootView;
    private static NameUpdateFragment instance;
    AppPreferences preferences;
    EditText nameEdit;
    Button nextButton;

    /**
     * Holds only the most recently shown dialog: showProgress(true) replaces it each time, and
     * showProgress(false) closes that latest one.
     */
    private ProgressDialog progressDialog = null;

    public FirebaseAnalytics analytics;
    Bundle arguments = new Bundle();


    private void initViews() {
        nameEdit = rootView.findViewById(R.id.name_edit);
        nameEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with a forced show, so it opens together with the focused
        // field when it was hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        nextButton = rootView.findViewById(R.id.next_button);

        nextButton.setOnClickListener((view) -> onNextClicked(view));

        preferences = AppPreferences.getInstance(getContext().getApplicationContext());

        nameEdit.setOnKeyListener((view, keyCode, event) -> onNameKey(view, keyCode, event));
    }



    public static NameUpdateFragment newInstance() {
        instance = new NameUpdateFragment();
        return instance;
    }

    private void onNextClicked(View view) {
        validateName();
    }

    /**
     * Back is handled on key down only; its other events are consumed by the filter below.
     */
    private boolean onNameKey(View v, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getActivity().getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        // Every non-down event is consumed here, for any key, so key-up events never reach the
        // EditText.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Perform action on key press
            nextButton.performClick();
            return true;
        }else
        {
            // Down events of keys other than Back and Enter return false, so the EditText still
            // handles typing normally.
            return false;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_registration_name, container, false);
        instance = this;

        analytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        AnalyticsTracker.getInstance(getContext()).logEvent(AnalyticsNames.registrationNameUserFragment);

        return rootView;
    }

    private void showProgress(boolean value)
    {
        if (value)
        {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.registration_update_profile));
            // The dialog is not cancelable, so the user cannot dismiss it while the request is
            // pending; here only onSuccess or showError closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }else {
            if (progressDialog != null)
                progressDialog.dismiss();

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        String name = preferences.getUserName();
        fillName(name);
    }

    /**
     * Skipped while detached; otherwise navigation is handed to the activity's back dispatcher,
     * the same path the Back key takes in onNameKey.
     */
    public void goBack() {
        if (getActivity() != null) {
            getActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }


    public void validateName()
    {

        // Only emptiness is checked here; any non-empty text is sent to the server unchanged.
        if(StringUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.registration_enter_name), Toast.LENGTH_LONG).show();
        }else {
            submitName();
        }
    }


    public void showError(String message)
    {
        showProgress(false);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void submitName()
    {
        // The keyboard is hidden before the dialog appears, and the text is read once, so edits
        // made during the request don't change what is sent.
        AppUtils.hideKeyboard(getContext(), nameEdit);
        showProgress(true);
        String name = nameEdit.getText().toString();
        FamilyNetworkManager.getInstance(getContext()).setName(name, new HTrackCallback<ResponseGetUser>(this) {
            @Override
            public void onError(SdkError error) {
                showError(error.getMessage());
            }

            @Override
            public void onSuccess(ApiResponse<ResponseGetUser> response) {
                showProgress(false);
                // Stores the name returned by the server, not the typed text, so the saved value
                // matches what the server accepted.
                AppPreferences.getInstance(getContext()).setUserName(response.getBody().getData().getName());
                goBack();
            }
        });
    }


    public void fillName(String name)
    {
        if (name!=null)
            nameEdit.setText(name);
    }


}
