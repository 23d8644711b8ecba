package app.billing2

/**
 * Told when a purchase made through PurchaseManager went through (verified and acknowledged).
 */
interface PurchaseCallback {
    fun onPurchaseSuccess()
}
