package app.core;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    /**
     * Maker and model, e.g. "Google Pixel 7".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isPowerSaveModeOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
