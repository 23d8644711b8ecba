/*
 * Coordinates a store resolver, a product manager and two storages so that store setup, pending
 * cancellations, purchases and trial tracking follow one sequence. Construction registers the
 * optional catalog and starts the store. Once the store is ready, it waits for observeClear, then
 * releases the product manager and runs any cancellation recorded in cancelStorage. When the
 * product manager reports that init has finished, the internal listener forwards the event and
 * checks whether a saved trial has expired. Purchase outcomes pass through
 * PurchaseCallbackWrapper, which logs each one with its source and extras before handing it on.
 */
package app.billing

import app.logging.PurchaseLogger

open class PurchaseController<T : StoreResolver>(
    cancelStorage: CancelPurchaseStorage,
    storeResolver: T,
    private val products: List<Product>,
    val purchaserInitListener: PurchaserInitListener,
    val logger: PurchaseLogger,
    private val activeSubscriptionStorage: ActiveSubscriptionStorage,
    purchaseNotificationCallback: PurchaseCallback,
    productCatalog: ProductCatalog?,
) : BillingController {

    var cancelStorage: CancelPurchaseStorage = cancelStorage
        private set

    val storeResolver: T = storeResolver

    /**
     * Wraps the caller's listener so that init completion also runs checkTrialExpiry, after the
     * caller has been told; errors pass through unchanged.
     */
    private val internalListener: PurchaserInitListener = object : PurchaserInitListener {
        override fun onError(error: Throwable) {
            purchaserInitListener.onError(error)
        }

        override fun onStorageError(storage: ProductCatalog, error: Throwable) {
            purchaserInitListener.onStorageError(storage, error)
        }

        override fun onInitFinished() {
            purchaserInitListener.onInitFinished()
            checkTrialExpiry()
        }
    }

    /**
     * Declared after internalListener, which it needs, and before the init block, because Kotlin
     * runs property initializers and init blocks in source order, and onStoreInited, handed to the
     * store below, leads to code that uses productManager.
     */
    private val productManager: CompositeProductsStorage =
        CompositeProductsStorage(storeResolver, internalListener)

    init {
        productCatalog?.let {
            productManager.addStorage(it)
        }
        // Updates that the store reports outside purchase() arrive through a wrapper tagged
        // purchases_update with no extras; start failures are reported as a storage error against
        // the resolver.
        storeResolver.startStore(
            products,
            PurchaseCallbackWrapper(purchaseNotificationCallback, "purchases_update"),
            ::onStoreInited
        ) { error -> notifyError(storeResolver, error) }
    }

    /**
     * Init continues only after the resolver's observeClear succeeds; its failure goes to the
     * listener as a storage error.
     */
    private fun onStoreInited() {
        observeClear(::finishPurchaserInit) { notifyError(storeResolver, it) }
    }

    /**
     * Releases the product manager, then, if a cancellation was persisted, either cancels
     * everything or clears the one product whose SKU was stored.
     */
    private fun finishPurchaserInit() {
        productManager.release()
        if (cancelStorage.needToCancel) {
            val cancelListener = object : PurchaseFlowListener {
                override fun onCompleted() {
                    clearCancelStorage()
                }

                override fun onError(error: Throwable) {
                    notifyError(productManager, error)
                }

                fun clearCancelStorage() {
                    cancelStorage.clear()
                }

                fun onClearError(product: Product, error: Throwable) {
                    notifyError(productManager, error)
                }

                fun onCleared(product: Product) {
                    clearCancelStorage()
                }
            }
            // Cancel-all takes priority over a single SKU. On either path, success clears all
            // three cancel values, while an error leaves them stored.
            if (cancelStorage.needToCancelAll) {
                storeResolver.cancelAll(cancelListener)
            } else if (cancelStorage.needToCancel) {
                // If the product manager cannot find the stored SKU, nothing is cleared and the
                // cancel values stay set.
                productManager.findProduct(cancelStorage.skuForCancel)?.let {

                    storeResolver.clearProduct(it,
                        onCleared = cancelListener::onCleared,
                        onError = cancelListener::onClearError)
                }
            }
        }
    }

    /**
     * Returns early when no SKU is saved or the product manager cannot find it. Example: a 3-day
     * trial saved at time T ends at T + 259200000 ms. A check at or after that time logs expiry
     * only if the product is still purchased, and it clears the stored subscription either way.
     */
    private fun checkTrialExpiry() {
        val sku = activeSubscriptionStorage.getSku() ?: return
        val product = productManager.findProduct(sku) ?: return
        val trialEndTime = activeSubscriptionStorage.getTrialEndTime()
        if (System.currentTimeMillis() >= trialEndTime) {
            if (storeResolver.isPurchased(product)) {
                logger.logTrialExpired()
            }
            activeSubscriptionStorage.clear()
        }
    }

    /**
     * Both init paths report through onStorageError, passing the component that failed, either the
     * resolver or the product manager, as the catalog.
     */
    private fun notifyError(catalog: ProductCatalog, error: Throwable) {
        purchaserInitListener.onStorageError(catalog, error)
    }

    /**
     * Logs the start first, then wraps the callback with the same source and map so each later
     * outcome is logged with them; the trailing string goes to the resolver untouched.
     */
    override fun purchase(
        product: Product, purchaseCallback: PurchaseCallback,
        source: String, map: Map<String?, String?>?, string: String?
    ) {
        logger.logPurchaseStarted(product, source, map)
        storeResolver.purchase(
            product,
            PurchaseCallbackWrapper(purchaseCallback, source, map),
            source,
            map,
            string
        )
    }

    override fun observeClear(onCleared: () -> Unit, onError: (Throwable) -> Unit) {
        return storeResolver.observeClear(onCleared, onError)
    }

    /**
     * Sits between the store and a caller's callback: each event is logged with its source and
     * extras before being forwarded.
     */
    private inner class PurchaseCallbackWrapper(
        private val purchaseCallback: PurchaseCallback,
        private val source: String,
        private val extras: Map<String?, String?>? = null
    ) : PurchaseCallback {
        /**
         * Releases the product manager before logging and forwarding; onFinished does the same.
         */
        override fun onPurchased(product: Product) {
            productManager.release()
            logger.logPurchased(product, source, extras)
            purchaseCallback.onPurchased(product)
        }

        override fun onCancelled(product: Product) {
            logger.logCancelled(product, source, extras)
            purchaseCallback.onCancelled(product)
        }

        override fun onPending(product: Product) {
            logger.logPending(product, source, extras)
            purchaseCallback.onPending(product)
        }

        override fun onError(product: Product, error: Throwable) {
            // A null error message is logged as an empty string.
            logger.logPurchaseError(product, source, error.message ?: "", extras)
            purchaseCallback.onError(product, error)
        }

        override fun onFinished(product: Product) {
            productManager.release()
            logger.logPurchaseFinished(product, source, extras)
            //save timestamp info with trial prefs
            if (product.isSubscription) {
                // A trial subscription stores its SKU and trial length in milliseconds, which
                // checkTrialExpiry later compares with the clock; the caller's onFinished runs
                // only after this.
                if (product.hasTrialPeriod) {
                    activeSubscriptionStorage.saveSubscription(
                        product.sku,
                        product.trialPeriod!!.toMillis()
                    )
                } else {
                    logger.logTrialExpired()
                }
            }
            purchaseCallback.onFinished(product)
        }
    }
}
