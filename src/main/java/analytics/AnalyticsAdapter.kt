/*
 * Routes analytics calls to an AppsFlyerAnalytics instance: enable state goes to both the base
 * class and that instance, regular events pass through unchanged, and completed purchases are
 * renamed by type with only their content id and order id kept.
 */
package analytics

import analytics.appsflyer.AppsFlyerAnalytics
import analytics.purchase.PurchaseAnalystBase

class AnalyticsAdapter(private val analyst: AppsFlyerAnalytics) : PurchaseAnalystBase() {
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        analyst.setEnabled(enabled)
    }

    override fun logPurchaseCompleted(event: String, params: Map<String, String>) {
        // Trial is tested before lifetime, so params matching both report g_sub_trial; the
        // incoming event name is ignored.
        val purchaseEvent = when {
            params.isTrial -> "g_sub_trial"
            params.isLifetime -> "g_lifetime"
            else -> "g_sub_wo_trial"
        }
        val data = mapOf(
            "af_content_id" to params.currentProductId.orEmpty(),
            "order_id" to params.orderId.orEmpty()
        )
        analyst.logEventWithParams(purchaseEvent, data)
    }

    override fun logRegularEvent(event: String, params: Map<String, String>, enableAnalytics: Boolean) {
        analyst.logEventWithParams(event, params)
    }
}
