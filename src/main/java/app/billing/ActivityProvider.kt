package app.billing

import android.app.Activity

/**
 * Gives the activity currently in front, if any.
 */
interface ActivityProvider {
    fun getActivity(): Activity?
}
