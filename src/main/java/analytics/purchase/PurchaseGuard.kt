/*
 * Wraps another tracker and forwards setEnabled and logEvent to it, except that logEvent throws
 * IllegalStateException through check for purchase_completed before forwarding anything.
 */
package analytics.purchase

import analytics.AnalyticsTracker
import android.content.Context

class PurchaseGuard internal constructor(
    context: Context, private val wrapped: AnalyticsTracker
) : Analyst {
    override fun setEnabled(enabled: Boolean) {
        wrapped.setEnabled(enabled)
    }

    override fun logEvent(event: String) {
        rejectPurchaseCompleted(event)
        wrapped.logEvent(event)
    }

    private fun rejectPurchaseCompleted(event: String) {
        check("purchase_completed" != event) { "You are logging purchase_completed events manually. Use IPurchaseAnalyst.logPurchase() instead" }
    }
}
