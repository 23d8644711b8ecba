/*
 * Reads the battery charge as a percent, first from the sticky battery-changed broadcast and then
 * from the BatteryManager service.
 */
package battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The device's battery charge.
 */
public class BatteryUtil {

    /**
     * Charge in percent (0-100), from the last battery broadcast or, without one, from
     * BatteryManager; -1 when neither tells.
     */
    public static int getBatteryLevel(Context context) {
        // A null receiver registers nothing; the call only returns the last sticky battery intent,
        // or null.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // Scale must be positive, so there is no division by zero; level 45 of scale 50
                // gives 45 * 100 / 50 = 90, and integer division rounds down.
                return level * 100 / scale;
            }
        }
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (manager != null) {
            int capacity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // A value outside 0-100 is not taken as a charge and falls through to -1.
            if (capacity >= 0 && capacity <= 100) {
                return capacity;
            }
        }
        return -1;
    }
}
