/*
 * Android-facing billing controller that plugs a store resolver into the shared purchase logic of
 * PurchaseController. Its public constructor takes a Context and builds the two
 * SharedPreferences-backed storages. reconnect and onActivityResult simply hand work to the
 * resolver.
 */
package app.billing

import android.content.Context
import android.content.Intent
import app.logging.PurchaseLogger

class AndroidBillingClient<T : BaseStoreResolver> internal constructor(
    cancelStorage: CancelPurchaseStorage,
    androidStoreResolver: T,
    products: List<Product>,
    purchaserInitListener: PurchaserInitListener,
    inappLogger: PurchaseLogger,
    activeSubscriptionStorage: ActiveSubscriptionStorage,
    purchaseNotificationCallback: PurchaseCallback,
    productCatalog: ProductCatalog?,
) : PurchaseController<T>(
    cancelStorage, androidStoreResolver, products, purchaserInitListener,
    inappLogger, activeSubscriptionStorage, purchaseNotificationCallback, productCatalog,
) {
    private val androidStoreResolver: T = androidStoreResolver

    /**
     * Restarts the store connection by calling initialize on the resolver again, with no check
     * here on whether it is already connected.
     */
    fun reconnect() {
        androidStoreResolver.initialize()
    }

    /**
     * Returns true only when the resolver handled the result, so the caller can pass unmatched
     * request codes on.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return androidStoreResolver.handleActivityResult(requestCode, resultCode, data)
    }

    constructor(
        context: Context, androidStoreResolver: T,
        products: List<Product>, purchaserInitListener: PurchaserInitListener,
        inappLogger: PurchaseLogger,
        purchaseNotificationCallback: PurchaseCallback,
        productCatalog: ProductCatalog? = null
    ) : this(
        SharedPrefsCancelPurchaseStorage(context), androidStoreResolver,
        products, purchaserInitListener, inappLogger,
        SharedPrefsActiveSubscriptionStorage(context),
        purchaseNotificationCallback,
        productCatalog
    )
}
