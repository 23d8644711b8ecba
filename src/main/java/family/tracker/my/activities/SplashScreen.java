package family.tracker.my.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import app.callback.HTrackCallback;
import app.core.AppPreferences;
import family.tracker.my.R;
import family.tracker.my.activities.main.MainActivity;
import family.tracker.my.activities.onboarding.RegistrationViewPager;
import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponseGetUser;

/**
 * The launcher: logs the device in (device id, then token, then user) and goes on to the
 * onboarding pager on a first run, to the main screen once onboarding is done.
 */
public class SplashScreen extends AppCompatActivity {

    private static final String FROM_NETWORK_MANAGER = "FamilyNetworkManager";

    /**
     * Opens the splash to log the device in when the manager holds no access token yet; opened
     * this way it closes again once the login has answered, so the screen below stays in front.
     */
    public static void start(Context context, FamilyNetworkManager manager) {
        if (manager.getAccessToken() != null) {
            return;
        }
        Intent intent = new Intent(context, SplashScreen.class);
        intent.putExtra("FROM", FROM_NETWORK_MANAGER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String deviceId = AppPreferences.getInstance(this).getDeviceId();
        FamilyNetworkManager.getInstance(getApplicationContext()).getMyUser(deviceId, new HTrackCallback<ResponseGetUser>(this) {
            @Override
            public void onSuccess(ApiResponse<ResponseGetUser> response) {
                goOn();
            }

            @Override
            public void onError(SdkError error) {
                goOn();
            }
        });
    }

    private void goOn() {
        if (isFinishing()) {
            return;
        }
        if (!Objects.equals(getIntent().getStringExtra("FROM"), FROM_NETWORK_MANAGER)) {
            if (AppPreferences.getInstance(this).isShowOnboarding()) {
                RegistrationViewPager.launch(this);
            } else {
                MainActivity.startFromSplash(this, true);
            }
        }
        finish();
    }
}
