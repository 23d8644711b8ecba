/*
 * Persists a pending purchase cancellation, either of all purchases or of one SKU, in a private
 * preferences file so that it survives restarts until cleared.
 */
package app.billing

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsCancelPurchaseStorage(context: Context) : CancelPurchaseStorage {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("CANCEL_PURCHASE_PREFS", Context.MODE_PRIVATE)

    /**
     * Each setter writes through its own asynchronous apply, so setting several values one by one
     * issues separate edits.
     */
    override var needToCancel: Boolean
        get() {
            return prefs.getBoolean("NEED_TO_CANCEL", false)
        }
        set(value) {
            prefs.edit().putBoolean("NEED_TO_CANCEL", value).apply()
        }

    override var needToCancelAll: Boolean
        get() {
            return prefs.getBoolean("NEED_TO_CANCEL_ALL", false)
        }
        set(value) {
            prefs.edit().putBoolean("NEED_TO_CANCEL_ALL", value).apply()
        }

    override var skuForCancel: String
        get() {
            return prefs.getString("SKU_FOR_CANCEL", "")!!
        }
        set(value) {
            prefs.edit().putString("SKU_FOR_CANCEL", value).apply()
        }

    /**
     * Resets all three values in a single edit, leaving the stored SKU empty.
     */
    override fun clear() {
        prefs.edit()
            .putBoolean("NEED_TO_CANCEL", false)
            .putBoolean("NEED_TO_CANCEL_ALL", false)
            .putString("SKU_FOR_CANCEL", "")
            .apply()
    }

    companion object
}
