package app.util;

import android.app.Activity;
import android.app.AlertDialog;

import family.tracker.my.R;

/**
 * Simple message dialogs.
 */
public class DialogUtils {

    /**
     * Shows title and message with an OK button; cancelable says whether Back or a tap outside may
     * close it too. Nothing is shown once the activity is finishing.
     */
    public static void showDialog(String title, String message, Activity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
