/*
 * Base for purchase trackers that routes every logged event through dispatchEvent. It hands
 * purchase_completed to logPurchaseCompleted and every other name to logRegularEvent, then prints
 * the event to stdout once setEnabled(true) has been called. logEvent and logEventWithParams are
 * final, so subclasses change behaviour only through the two abstract hooks.
 */
package analytics.purchase

import analytics.AnalyticsTracker

abstract class PurchaseAnalystBase : AnalyticsTracker {
    protected var isEnabled = false
        private set

    override fun setEnabled(enabled: Boolean) {
        this.isEnabled = enabled
    }

    final override fun logEvent(event: String) {
        logEventWithoutParams(event, false)
    }

    final override fun logEventWithParams(event: String, params: Map<String, String>) {
        dispatchEvent(event, params, false)
    }

    internal fun dispatchEvent(
        event: String, params: Map<String, String>, eventToMintegral: Boolean
    ) {
        // The name must match exactly, and the eventToMintegral flag reaches logRegularEvent only,
        // never the purchase_completed hook.
        if (event != "purchase_completed") {
            logRegularEvent(event, params, eventToMintegral)
        } else {
            logPurchaseCompleted(event, params)
        }

        if (isEnabled) {
            println("log purchase event: with name $event, and params $params")
        }
    }

    fun logEventWithoutParams(event: String, eventToMintegral: Boolean) {
        logEventWithParams(event, emptyMap())
    }

    abstract fun logRegularEvent(
        event: String, params: Map<String, String>, eventToMintegral: Boolean
    )

    abstract fun logPurchaseCompleted(event: String, params: Map<String, String>)

    protected companion object {
        // Reads a flag from the params and yields true only when the stored value is the string
        // "1".
        val Map<String, String>.isLifetime: Boolean
            get() {
                return get("lifetime").isFlag
            }

        val Map<String, String>.isTrial: Boolean
            get() {
                return get("trial").isFlag
            }

        // A missing key gives an empty string, not null.
        val Map<String, String>.orderId: String? // order_id
            get() {
                return get("order_id").orEmpty()
            }

        val Map<String, String>.currentProductId: String?
            get() {
                return get("current_product_id").orEmpty()
            }
    }
}
