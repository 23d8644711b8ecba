package support;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Some device makers stop apps in the background unless the user allows them in the maker's own
 * settings screen (auto-start, protected apps). This finds such a screen on the device and opens it.
 */
public final class SupportUtils {

    /** Settings screens of device makers that hold background apps back. */
    private static final ComponentName[] SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"),
    };

    private SupportUtils() {
    }

    /** True when the device has one of the makers' settings screens. */
    public static boolean isSupportAvailable(Context context) {
        return findScreen(context) != null;
    }

    /** Opens the maker's settings screen, telling the user why with reason. */
    public static void openSupport(Activity activity, String reason) {
        Intent intent = findScreen(activity);
        if (intent == null) {
            return;
        }
        Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
        activity.startActivity(intent);
    }

    private static Intent findScreen(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (ComponentName screen : SCREENS) {
            Intent intent = new Intent().setComponent(screen);
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }
}
