package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Whether the app may read the location and whether the device's location is switched on.
 */
public class LocationChecks {

    public static boolean hasFineLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fine or coarse location is granted.
     */
    public static boolean hasLocationPermission(Context context) {
        return hasFineLocationPermission(context)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Location may be read while no screen of the app is shown: from Android 10 on this takes the
     * background location permission as well.
     */
    public static boolean hasBackgroundLocationPermission(Context context) {
        if (!hasLocationPermission(context)) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The device's location switch is on.
     */
    public static boolean isLocationSettingEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isLocationEnabled();
        }
        return getLocationProviderMode(context) != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean isLocationEnabled(Context context) {
        return isLocationSettingEnabled(context);
    }

    /**
     * Settings.Secure.LOCATION_MODE: 0 off, 1 sensors only, 2 battery saving, 3 high accuracy.
     */
    @SuppressWarnings("deprecation")
    public static int getLocationProviderMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }
}
