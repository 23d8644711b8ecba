/*
 * Signs an existing account in by email and password. signIn reads both fields and stops with a
 * toast when either is empty. Otherwise it sends them, with the device id stored in
 * AppPreferences, through FamilyNetworkManager. Success starts LocationRequestActivity with "way"
 * set to "Registration"; an error shows a dialog with the refusal text followed by the server's
 * error message.
 */
package registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.callback.HTrackCallback;
import app.core.AppPreferences;
import app.core.StringUtils;
import family.tracker.my.R;
import family.tracker.my.activities.locationRequest.LocationRequestActivity;
import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponseEmailAuthorization;
import ui.dialog.DialogHelper;

/**
 * Sign-in with an existing account: the email and password form. An accepted sign-in goes on to
 * the location request, which leads into registration; a refused one shows the server's answer.
 */
public class EmailSignInFragment extends Fragment {

    public static final String TAG = "EmailSignInFragment";

    EditText emailEdit;
    EditText passwordEdit;

    public static Fragment create() {
        return new EmailSignInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_sign_in, container, false);
        emailEdit = rootView.findViewById(R.id.email_edit);
        passwordEdit = rootView.findViewById(R.id.password_edit);
        Button signInButton = rootView.findViewById(R.id.buttonNext);
        signInButton.setOnClickListener(v -> signIn());
        return rootView;
    }

    private void signIn() {
        // Only the email is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // An email of only spaces is empty after trimming and is rejected here without any network
        // call.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            Toast.makeText(requireContext(), R.string.email_sign_in_enter, Toast.LENGTH_LONG).show();
            return;
        }
        String deviceId = AppPreferences.getInstance(requireContext()).getDeviceId();
        FamilyNetworkManager.getInstance(requireContext()).startVerificationEmail(email, password, deviceId,
                new HTrackCallback<ResponseEmailAuthorization>(this) {
                    @Override
                    public void onSuccess(ApiResponse<ResponseEmailAuthorization> response) {
                        Intent intent = new Intent(requireActivity(), LocationRequestActivity.class);
                        intent.putExtra("way", "Registration");
                        // Nothing here finishes the activity, so this screen stays beneath the
                        // location request.
                        startActivity(intent);
                    }

                    @Override
                    public void onError(SdkError error) {
                        // The dialog text is the refusal string, a newline, then the error's own
                        // message.
                        new DialogHelper(getActivity()).showMessage(
                                getString(R.string.email_sign_in_refused) + "\n" + error.getMessage());
                    }
                });
    }
}
