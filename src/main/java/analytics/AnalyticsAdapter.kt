package analytics

import analytics.appsflyer.AppsFlyerAnalytics
import analytics.purchase.PurchaseAnalystBase

class AnalyticsAdapter(private val analyst: AppsFlyerAnalytics) : PurchaseAnalystBase() {
    private companion object

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        analyst.setEnabled(enabled)
    }

    override fun logPurchaseCompleted(event: String, params: Map<String, String>) {
        // Trial is checked before lifetime, so params matching both are reported as a trial; the
        // incoming event name is not used.
        val purchaseEvent = when {
            isTrial(params) -> "g_sub_trial"
            isLifetime(params) -> "g_lifetime"
            else -> "g_sub_wo_trial"
        }
        val data = mapOf(
            "af_content_id" to getCurrentProductId(params),
            "order_id" to getOrderId(params)
        )
        analyst.logEventWithParams(purchaseEvent, data)
    }

    override fun logRegularEvent(event: String, params: Map<String, String>, enableAnalytics: Boolean) {
        // enableAnalytics is not consulted here.
        analyst.logEventWithParams(event, params)
    }
}
