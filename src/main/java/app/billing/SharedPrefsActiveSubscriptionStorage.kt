/*
 * Keeps the active subscription's SKU and trial end time in a private preferences file; clear
 * wipes the whole file.
 */
package app.billing

import android.content.Context

class SharedPrefsActiveSubscriptionStorage(
    context: Context
) : ActiveSubscriptionStorage {

    private val prefs = context.getSharedPreferences("activeSubscriptionStorage", Context.MODE_PRIVATE)

    override fun saveSubscription(sku: String, trialMillis: Long) {
        // Saves the end as an absolute time: now plus the trial length.
        prefs.edit()
            .putString("sku", sku)
            .putLong("trialEndTime", System.currentTimeMillis() + trialMillis)
            .apply()
    }

    override fun getTrialEndTime(): Long {
        // Returns 0 when none is saved.
        return prefs.getLong("trialEndTime", 0L)
    }

    override fun getSku(): String? {
        return prefs.getString("sku", null)
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }
}
