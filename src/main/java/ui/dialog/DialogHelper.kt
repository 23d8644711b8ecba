/*
 * Shows simple AlertDialogs from the given activity: an error titled with R.string.error, a plain
 * message, and a titled message whose OK button opens the system location settings. Each method
 * does nothing when the activity is null, and each OK button dismisses its dialog through a
 * private helper.
 */
package ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import family.tracker.my.R
import tracker.location.model.SdkError

class DialogHelper(private val activity: Activity?) {

    fun showError(error: SdkError) {
        if (activity != null) {
            val dialog = AlertDialog.Builder(activity)
            dialog.setTitle(R.string.error)

            // A null error message falls back to the generic server error string.
            if (error.message != null) {
                dialog.setMessage(error.message)
            } else {
                dialog.setMessage(R.string.error_server)
            }

            dialog.setPositiveButton(
                activity.getString(R.string.dialog_ok)
            ) { dialogInterface, _ ->
                dismissErrorDialog(dialogInterface, 0)
            }

            dialog.show()
        }
    }

    fun showMessage(messageStr: String) {
        if (activity != null) {
            val dialog = AlertDialog.Builder(activity)
            dialog.setMessage(messageStr)

            dialog.setPositiveButton(
                activity.getString(R.string.dialog_ok)
            ) { dialogInterface, _ ->
                dismissMessageDialog(dialogInterface, 0)
            }

            dialog.show()
        }
    }

    fun showTitledMessage(titleStr: String, messageStr: String) {
        if (activity != null) {
            val dialog = AlertDialog.Builder(activity)
            dialog.setTitle(titleStr)

            dialog.setMessage(messageStr)

            dialog.setPositiveButton(
                activity.getString(R.string.dialog_ok)
            ) { dialogInterface, _ ->
                openLocationSettings(dialogInterface, 0)
            }

            // Back and outside taps cannot close this dialog, so OK, which always opens location
            // settings, is the only way to leave it.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    private fun openLocationSettings(dialog: DialogInterface, id: Int) {
        // Settings are launched first and the dialog is dismissed afterwards.
        activity?.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        dialog.dismiss()
    }

    companion object {
        private fun dismissErrorDialog(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }

        private fun dismissMessageDialog(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }
    }

}
