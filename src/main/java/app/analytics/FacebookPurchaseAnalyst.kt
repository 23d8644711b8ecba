/*
 * Forwards purchase and other analytics events to a FacebookAnalytics instance and mirrors the
 * enable switch into it. A completed purchase is reported only when its params mark a trial. Then
 * it sends a logged purchase from TrialPurchase's amount and currency, plus two named events.
 * Non-trial purchases are dropped.
 */
package app.analytics

import android.util.Log
import analytics.facebook.AnalyticsParams
import analytics.facebook.FacebookAnalytics
import analytics.purchase.PurchaseAnalystBase

class FacebookPurchaseAnalyst(
    private val analyst: FacebookAnalytics,
) : PurchaseAnalystBase() {

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        analyst.setEnabled(enabled)
    }

    override fun logPurchaseCompleted(event: String, params: Map<String, String>) {
        if (params.isTrial) {
            analyst.logger.logPurchase(TrialPurchase.amount(), TrialPurchase.currency(), AnalyticsParams.fromMap(params))
            analyst.logEventWithParams("fb_mobile_add_to_cart", params)
            analyst.logEventWithParams("StartTrial", params)
        } else if (isEnabled) {
            // The warning appears only while enabled, so disabled analysts drop non-trial
            // purchases silently.
            Log.w("FacebookPurchaseAnalyst", "Trying to log non trial purchase $params, skipping it")
        }
    }

    override fun logRegularEvent(event: String, params: Map<String, String>, logSubscriptionPopup: Boolean) =
        analyst.logEventWithParamsAndFlag(
            event = event,
            params = params,
            eventToFacebook = logSubscriptionPopup
        )

}
