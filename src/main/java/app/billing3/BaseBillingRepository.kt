/*
 * Sets a product's legality state from its order ID and a verification flag, and subclasses may
 * override both the order-ID check and the mapping.
 */
package app.billing3

import app.billing.ActivityProvider
import app.billing.BaseStoreResolver
import app.billing.Product

abstract class BaseBillingRepository(activityProvider: ActivityProvider) : BaseStoreResolver(activityProvider) {

    open fun isGpaProduct(product: Product): Boolean {
        return product.orderId.startsWith("GPA", ignoreCase = true)
    }

    open fun updatePurchaseState(product: Product, verified: Boolean) {
        // The "GPA" prefix check comes first and ignores case, so an order ID like "gpa.1" gives
        // LEGAL whatever the flag says.
        product.legalityState = when {
            isGpaProduct(product) -> Product.LegalityState.LEGAL
            verified -> Product.LegalityState.FAKE
            else -> Product.LegalityState.NOT_DETECTED
        }
    }
}
