/*
 * Lets the user crop an image, passed as a URI string in the "input_image_uri" extra, to a fixed
 * square, rotate it, and return the saved JPEG's URI to the caller. onCreate loads the image into
 * cropView. The done button calls saveCroppedImage, which starts an asynchronous crop to a file;
 * the library then calls onCropImageComplete, which either returns the result through returnResult
 * or shows an error dialog. returnResult reads the outputUri field that onDoneClicked set, so the
 * result depends on that order.
 */
package family.tracker.my.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.AnalyticsNames;
import app.util.DialogUtils;
import app.core.Logger;

import com.canhub.cropper.CropImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import family.tracker.my.R;

import java.io.File;

public class ImageCropActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener {
    /**
     * Computed once per process from the first context passed in and reused afterwards, so later
     * display changes do not alter it.
     */
    private static Integer cachedCropSize = null;

    public CropImageView cropView;
    private ImageView croppedImageView;
    private ViewGroup container;
    public Uri outputUri;
    public FirebaseAnalytics analytics;
    Bundle eventParams = new Bundle();

    public static int getCropSize(Context ctx) {
        if (cachedCropSize == null) {
            WindowManager wm = (WindowManager) ctx.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int width = size.x;
            int height = size.y;

            double ratio = ((double) width) / ((double) height);

            // Tall screens (width/height at most 0.6) use 90% of the width; wider ones use
            // 0.54/ratio, capping the square at 54% of the height. The float literals widen to
            // doubles just below their decimal values: 1080x2400 gives 0.9f*1080 = 971.99...,
            // truncated to 971 and made even as 970, while 1200x1920 gives ratio 0.625, scale
            // 0.864 and 1036.
            double scale = 0.9f;
            final double maxRatio = 0.6f;
            if (ratio > maxRatio) {
                scale = 0.54f / ratio;
            }
            int cropSize = (int) (scale * width);
            if (cropSize % 2 == 1) {
                cropSize--;
            }
            cachedCropSize = cropSize;
            return cropSize;
        }
        return cachedCropSize;
    }

    private void onDoneClicked(View view) {
        // Stores the URI that the crop will be written to; returnResult reads this field when
        // onCropImageComplete fires, and it stays null if saveCroppedImage failed.
        outputUri = saveCroppedImage();
    }

    private void onRotateLeftClicked(View view) {
        cropView.rotateImage(-90);
    }

    private void onRotateRightClicked(View view) {
        cropView.rotateImage(90);
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        if (result.isSuccessful()) {
            returnResult();
        } else {
            DialogUtils.showDialog("Couldn't save image", "The cropped image could not be saved: "+result.getError().getMessage(), this, true);
        }
    }

    public Uri saveCroppedImage() {
        try {
            String tempPhotoFileName = Long.toString(System.currentTimeMillis()) + ".jpg";
            int desiredWidth = getCropSize(this.getApplicationContext());
            // The output edge is the screen crop size capped at 640 px, so 970 becomes 640 while
            // 600 stays 600; RESIZE_EXACT then scales the crop to that square at JPEG quality 50.
            final int maxDiv = 640;
            if (desiredWidth > maxDiv)
                desiredWidth = maxDiv;

            // This local outputUri shadows the field; onDoneClicked assigns the returned value to
            // the field.
            Uri outputUri = Uri.fromFile(new File(getOutputDirectory(), tempPhotoFileName));
            cropView.croppedImageAsync(Bitmap.CompressFormat.JPEG, 50, desiredWidth, desiredWidth, CropImageView.RequestSizeOptions.RESIZE_EXACT, outputUri);
            return outputUri;
        } catch (Exception ex) {
            Logger.error("ImageCropActivity", ex.getMessage(), ex);
            DialogUtils.showDialog("Couldn't save image", "The cropped image could not be saved: "+ex.getMessage(), this, true);
            return null;
        }
    }

    public final File getOutputDirectory() {
        File mediaStorageDir = new File(AppUtils.getImagesDirectory(this));
        // Create the storage directory if it does not exist
        if (mediaStorageDir.exists()==false) {
            mediaStorageDir.mkdirs();
        }
        return mediaStorageDir;
    }

    /**
     * Hands the saved file's URI back as a string under the same "input_image_uri" key used for
     * input; SettingsActivity reads it under request code 33.
     */
    public void returnResult() {
        Intent data = new Intent();
        data.putExtra("input_image_uri", outputUri.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setContentView(R.layout.activity_image_crop);
        analytics = FirebaseAnalytics.getInstance(this);

        eventParams.clear();
        eventParams.putString("item_name", "ImageCropActivity");
        analytics.logEvent(AnalyticsNames.startActivity, eventParams);

        cropView = findViewById(R.id.image_crop_view);
        FloatingActionButton mDoneButton = findViewById(R.id.done_cropping_button);

        ImageButton mRotateLeftButton = findViewById(R.id.rotate_left_button);
        ImageButton mRotateRightButton = findViewById(R.id.rotate_right_button);
        croppedImageView = findViewById(R.id.cropped_image_view);
        container = findViewById(R.id.container);

        String inputImageUriString = getIntent().getStringExtra("input_image_uri");
        Uri inputImageUri = null;
        if(inputImageUriString != null) {
            inputImageUri = Uri.parse(inputImageUriString);
        }

        // The fixed 1:1 ratio keeps the crop square, matching the square output size in
        // saveCroppedImage.
        cropView.setAspectRatio(1,1);
        cropView.setImageUriAsync(inputImageUri);
        cropView.setAutoZoomEnabled(true);
        cropView.setFixedAspectRatio(true);
        cropView.setMinCropResultSize(200,200);
        cropView.setOnCropImageCompleteListener(this);
        mDoneButton.setOnClickListener(v -> onDoneClicked(v));
        mRotateLeftButton.setOnClickListener(v -> onRotateLeftClicked(v));
        mRotateRightButton.setOnClickListener(v -> onRotateRightClicked(v));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop finishes the activity, so the crop screen does not stay in the back stack once
        // hidden.
        finish();
    }
}
