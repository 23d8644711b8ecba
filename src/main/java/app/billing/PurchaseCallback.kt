package app.billing

/**
 * Outcomes of a purchase as the billing layer reports them.
 */
interface PurchaseCallback {
    fun onPurchased(product: Product)

    fun onCanceled(product: Product)

    fun onFailed(product: Product, error: Throwable)

    fun onAcknowledged(product: Product)
}
