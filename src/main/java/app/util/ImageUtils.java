package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import family.tracker.my.R;

/**
 * Loading avatars and pictures into views, and the image helpers around them.
 */
public class ImageUtils {

    /**
     * Placeholder avatars, one colour each; members without a picture take them in turn.
     */
    private static final int[] CROP_MARKERS = {
            R.drawable.marker_1_crop, R.drawable.marker_2_crop, R.drawable.marker_3_crop, R.drawable.marker_4_crop
    };

    public static void loadImageFromUrl(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadImageFromResource(Context context, ImageView view, int resId) {
        Glide.with(context).load(resId).into(view);
    }

    public static void loadImage(Context context, ImageView view, Uri uri) {
        Glide.with(context).load(uri).into(view);
    }

    /**
     * The placeholder avatar for the given turn, counting from 1 (1 gives marker_1_crop).
     */
    public static int getCropMarkerIcon(int index) {
        return CROP_MARKERS[Math.floorMod(index - 1, CROP_MARKERS.length)];
    }

    /**
     * The file path behind a file or media content uri; null when it has none.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            app.core.Logger.logError("ImageUtils", "No path for " + uri, e);
        }
        return null;
    }

    /**
     * Opens the system picker for one image; the launcher's callback gets the chosen uri.
     */
    public static void showImagePickerDialog(FragmentActivity activity, ActivityResultLauncher<PickVisualMediaRequest> launcher) {
        launcher.launch(new PickVisualMediaRequest.Builder().setMimeType("image/*").build());
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
