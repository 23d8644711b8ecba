package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers the screens share: sizes, keyboard, network, country and permissions.
 */
public class AppUtils {

    private static final int REQUEST_CONTACTS_PERMISSION = 25;

    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Height of the system status bar in pixels; 0 when the system names none.
     */
    public static float getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The shorter side of the screen in pixels.
     */
    public static int getMinScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's country as an upper-case ISO code (SIM, then network, then locale), as
     * CountryUtils detects it.
     */
    public static String getCountryCode(Context context) {
        return CountryUtils.Companion.resolveCountry(context).toUpperCase(Locale.US);
    }

    public static String getCountryRegionFromPhone(Context context) {
        return getCountryCode(context);
    }

    public static boolean isIndia(Context context) {
        return "IN".equals(getCountryCode(context));
    }

    /**
     * Directory for the app's own images (e.g. cropped profile pictures).
     */
    public static String getImagesDirectory(Context context) {
        return new File(context.getFilesDir(), "images").getAbsolutePath();
    }

    /**
     * True when contacts may be read; otherwise asks the user for the permission and returns false.
     */
    public static boolean requestContactsPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS_PERMISSION);
        return false;
    }
}
