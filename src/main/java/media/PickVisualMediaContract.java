package media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Lets the user pick one image (or other media of the request's MIME type): the system photo
 * picker where the device has one, otherwise the document picker. The result is the picked
 * item's URI, or null when the user backed out.
 */
public class PickVisualMediaContract extends ActivityResultContract<PickVisualMediaRequest, Uri> {

    @Override
    public Intent createIntent(Context context, PickVisualMediaRequest input) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType(input.getMimeType());
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getData();
    }
}
