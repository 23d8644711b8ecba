/*
 * Hosts AccountSettingsFragment and completes the avatar change it starts. Cropped images come
 * back through onActivityResult with request code 33: the file path is resolved, the fragment's
 * image is previewed if the fragment still exists, and uploadSelectedImage sends the file through
 * uploadAvatar, which saves the returned image URL in AppPreferences. Request code 1 first
 * forwards the static pendingImageUri into ImageCropActivity.
 */
package family.tracker.my.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.AppPreferences;
import app.core.Logger;
import app.callback.HTrackCallback;
import app.util.AnalyticsNames;
import app.util.ImageUtils;

import family.tracker.my.MainApplication;
import family.tracker.my.R;
import family.tracker.my.activities.BaseActivity;

import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ApiImage;
import tracker.tech.library.network.models.ResponseGetUser;

import analytics.AnalyticsTracker;

public class SettingsActivity extends BaseActivity {
    public static String TAG = "SettingsActivity";

    public FirebaseAnalytics analytics;
    Bundle eventParams = new Bundle();

    public static Uri pendingImageUri = null;
    private String imagePath;

    /**
     * Started on the given activity, so the result returns to that activity's onActivityResult; 33
     * is the code that branch checks.
     */
    static void startImageCrop(Activity from, Uri inputImageUri) {
        Intent i = new Intent(from, ImageCropActivity.class);
        i.putExtra("input_image_uri", inputImageUri.toString());
        from.startActivityForResult(i, 33);
    }

    private void uploadAvatar(String path) {
        eventParams.clear();
        // This event is logged when the upload starts, before the server has answered.
        eventParams.putString("item_name", "SetImageSuccess");
        analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
        Long userId = AppPreferences.getInstance(getApplicationContext()).getUserId();
        FamilyNetworkManager.getInstance(getApplicationContext()).postUserIcon(path, userId, new HTrackCallback<ResponseGetUser>(this) {
            @Override
            public void onSuccess(ApiResponse<ResponseGetUser> response) {
                ResponseGetUser data = response.getBody();
                // A response without an avatar image keeps the old stored icon and is only logged.
                ApiImage image = data.getData().getAvatarImage();
                if(image != null) {
                    AppPreferences.getInstance(getApplicationContext()).setIcon(image.getImage());
                    ((MainApplication)getApplication()).getTracker().send(new Object());
                } else {
                    Logger.logError(TAG, "avatarImage is null", null);
                }
            }

            @Override
            public void onError(SdkError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void uploadSelectedImage() {
        // Null or empty paths skip the upload; a path of only spaces passes this check and becomes
        // empty after trim.
        if(imagePath != null && !imagePath.isEmpty()) {
            imagePath = imagePath.trim();

            eventParams.clear();
            eventParams.putString("item_name", "UploadImageToCloudinary");
            analytics.logEvent(AnalyticsNames.settingsEvent, eventParams);
            uploadAvatar(imagePath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(requestCode == 1) {
                final Intent i = new Intent(this, ImageCropActivity.class);
                // Request code 1 relies on pendingImageUri having been set before the launch; if
                // it is null, nothing further happens.
                final Uri inputImageUri = pendingImageUri;
                if (inputImageUri != null) {
                    i.putExtra("input_image_uri", inputImageUri.toString());
                    startActivityForResult(i, 33);
                }
            } else if(requestCode == 33) {
                // ImageCropActivity puts the URI string whenever it returns RESULT_OK; the preview
                // runs only while AccountSettingsFragment.getInstance is non-null.
                if(data==null) return;
                String inputImageUriString = data.getStringExtra("input_image_uri");
                Uri inputImageUri = Uri.parse(inputImageUriString);
                // imagePath is kept in a field because uploadSelectedImage reads it rather than
                // taking a parameter.
                imagePath = ImageUtils.getRealPathFromUri(this, inputImageUri);
                if(AccountSettingsFragment.getInstance()!=null)
                    ImageUtils.loadImage(this, AccountSettingsFragment.getInstance().profileImage, inputImageUri);
                uploadSelectedImage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        eventParams.clear();
        eventParams.putString("item_name", "SettingsActivity");
        analytics.logEvent(AnalyticsNames.startActivity, eventParams);
        AnalyticsTracker.getInstance(this).trackEvent(AnalyticsNames.settingsActivity);

        // createInstance also sets the static instance that onActivityResult uses for the preview.
        replaceFragment( AccountSettingsFragment.createInstance(), AccountSettingsFragment.TAG);
    }

}
