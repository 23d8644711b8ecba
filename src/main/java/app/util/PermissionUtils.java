package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionUtils {

    private static final int REQUEST_STORAGE_PERMISSION = 27;

    /**
     * True when the user's pictures may be read (READ_MEDIA_IMAGES from Android 13, else
     * READ_EXTERNAL_STORAGE); otherwise asks for the permission and returns false.
     */
    public static boolean checkStoragePermission(Activity activity) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_STORAGE_PERMISSION);
        return false;
    }
}
