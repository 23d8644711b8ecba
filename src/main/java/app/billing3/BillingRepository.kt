/*
 * Implements the product catalog on top of a BillingManager. setup records the product list,
 * builds the manager and starts its connection. Once the manager reports a connection, product
 * details are queried per type and purchases are queried, and three volatile flags gate the
 * callback that marks the repository initialized and connected. Details and purchases sit in a
 * ProductStore also handed to the manager; lookup, ownership checks, consuming and refreshing all
 * read it. Purchases launch through the current activity, and an inner wrapper sets each verified
 * product's legality state before forwarding.
 */
package app.billing3

import android.app.Application
import android.content.Intent
import app.billing.ActivityProvider
import app.billing.ActivityTracker
import app.billing.BillingException
import app.billing.InitListener
import app.billing.NoActivityException
import app.billing.Product
import app.billing.ProductCatalog
import app.billing.PurchaseCallback
import app.billing.PurchaseException
import app.billing.PurchaseFlowListener
import app.billing.ResultCallback
import app.billing4.BillingManager
import app.billing4.ProductStore
import app.billingtype.ProductTypeMapper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.l_2

/**
 * Thin layer over BillingManager: manages connection lifecycle state,
 * caches product details, delegates purchase to BillingManager.
 */
class BillingRepository(
    private val application: Application,
    private val key: String,
    private val debugMode: Boolean = false,
    activityProvider: ActivityProvider = ActivityTracker().apply {
        /**
         * The default tracker is passed to registerCallbacks with the application while the
         * argument is evaluated, before the base class receives it.
         */
        registerCallbacks(application)
    }
) : BaseBillingRepository(activityProvider), ProductCatalog {

    // initialized turns true after success or failure, but connected only after success. So
    // isInitialized true with isConnected false means setup failed.
    private var initialized = false
    private var connected = false

    private var connectionListener: ProductCatalog.StorageListener? = null

    // These are written from query callbacks and read through synchronized. @Volatile makes each
    // write visible across threads.
    @Volatile private var inAppReady = false
    @Volatile private var subsReady = false
    @Volatile private var detailsReady = false

    private lateinit var billingManager: BillingManager

    // Cache of product details and purchases
    private val productStore = ProductStore()

    private fun onPurchasesQueried(
        onSuccess: ResultCallback,
        details: List<l_2>,
        productType: String
    ) {
        // Details are stored before the flag is set, so a caller woken by the success callback can
        // already find them.
        productStore.addProductDetails(details)

        // Only the two type strings passed by syncProducts set a flag.
        when (productType) {
            "inapp" -> inAppReady = true
            "subs" -> subsReady = true
        }
        notifyIfReady(onSuccess)
    }

    private fun handleSkuDetailsError(onError: ResultCallback, result: BillingResult) {
        onError.onError(
            PurchaseException(
                "can't get sku details, response = ${result.responseCode}, ${result.debugMessage}"
            )
        )
    }

    /** True when all queried product groups and the purchases have been received. */
    private val synchronized: Boolean
        get() = inAppReady && subsReady && detailsReady

    // Clears connected but still marks initialized, then tells the storage listener, if one is
    // set.
    private fun handleInitError(exception: Throwable) {
        connected = false
        initialized = true
        connectionListener?.onError(this, exception)
    }

    private fun handleInitSuccess() {
        connected = true
        initialized = true
        connectionListener?.onReady()
    }

    /**
     * Queries product details for in-app products and subscriptions, then queries purchases.
     * [onSuccess] is notified whenever the ready flags allow it.
     */
    private fun syncProducts(
        onSuccess: ResultCallback
    ) {
        // Splits the base class's product list into the "inapp" group (consumable and
        // non-consumable) and the "subs" group (isSubscription).
        val consumablesAndNonConsumables = products.filter {
            it.productType in listOf(
                Product.ProductType.CONSUMABLE,
                Product.ProductType.NON_CONSUMABLE
            )
        }
        val subscriptions = products.filter { it.isSubscription }

        // A group with no products counts as ready at once, so a catalog of only subscriptions
        // waits just on "subs" details and purchases.
        inAppReady = consumablesAndNonConsumables.isEmpty()
        subsReady = subscriptions.isEmpty()
        // Cleared here and set only by the queryPurchases callback, so success always waits for
        // purchases as well as details.
        detailsReady = false

        if (consumablesAndNonConsumables.isNotEmpty()) {
            billingManager.queryProductDetails(
                "inapp",
                consumablesAndNonConsumables.map { it.sku },
                onSuccess = { details ->
                    onPurchasesQueried(onSuccess, details, "inapp")
                },
                onError = { handleSkuDetailsError(onSuccess, it) }
            )
        }

        if (subscriptions.isNotEmpty()) {
            billingManager.queryProductDetails(
                "subs",
                subscriptions.map { it.sku },
                onSuccess = { details ->
                    onPurchasesQueried(onSuccess, details, "subs")
                },
                onError = { handleSkuDetailsError(onSuccess, it) }
            )
        }

        if (synchronized) {
            onSuccess.onSuccess()
        }

        // Purchases are queried after both detail requests are issued, and its callback supplies
        // the last flag.
        billingManager.queryPurchases {
            detailsReady = true
            notifyIfReady(onSuccess)
        }
    }

    private fun initializeWith(
        onInited: () -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        // Bridges readiness into the init handlers and then the caller's lambdas; detail-query
        // failures also arrive through onError.
        syncProducts(
            onSuccess = object : ResultCallback {
                override fun onSuccess() {
                    handleInitSuccess()
                    onInited()
                }

                override fun onError(exception: Throwable) {
                    handleInitError(exception)
                    onFailed(exception)
                }
            }
        )
    }

    /** Fires [onSuccess] once all product details AND the async queryPurchases have completed. */
    private fun notifyIfReady(onSuccess: ResultCallback) {
        // Called from each completion callback, so whichever arrives last fires success. E.g. with
        // inapp details, then purchases, then subs details, the subs callback fires it.
        if (synchronized) {
            onSuccess.onSuccess()
        }
    }

    override fun findProduct(sku: String, type: Int): Product? {
        return productStore.findProduct(sku, type)
    }

    override fun setStorageListener(listener: ProductCatalog.StorageListener?) {
        this.connectionListener = listener
    }

    override fun setup(
        productsList: List<Product>,
        purchaseNotificationCallback: PurchaseCallback,
        onInited: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // An empty list fails with IllegalArgumentException before any state is touched.
        require(productsList.isNotEmpty()) { "sku list is empty" }
        products.addAll(productsList)

        // The manager shares this repository's ProductStore. Its InitListener success starts
        // product syncing, and its failure marks the repository initialized but not connected.
        billingManager = BillingManager(
            application = application,
            key = key,
            debugMode = debugMode,
            productStore = productStore,
            listener = object : InitListener {
                override fun onSuccess() {
                    initializeWith(
                        onInited = onInited,
                        onFailed = onError
                    )
                }

                override fun onError(exception: Throwable) {
                    handleInitError(exception)
                    onError.invoke(exception)
                }
            },
            productCatalog = this,
            pdapter = PurchaseCallbackWrapper(purchaseNotificationCallback)
        )
        // Started only after billingManager is assigned, so init callbacks can use it. Any method
        // reaching billingManager before setup fails because it is lateinit.
        billingManager.startConnections()
    }

    /**
     * Consumes the stored purchase of [product] through BillingManager.
     */
    override fun consumeProduct(
        product: Product,
        onSuccess: ((Product) -> Unit)?,
        onError: ((Product, Throwable) -> Unit)?
    ) {
        // With no stored purchase the caller gets a BillingException and the manager is not
        // called.
        val purchase = productStore.getPurchase(product.sku) ?: run {
            onError?.invoke(product, BillingException("No stored purchase for ${product.sku}"))
            return
        }
        billingManager.consumePurchase(purchase) { result, _ ->
            if (result.responseCode == 0) {
                productStore.removePurchase(product.sku)
                onSuccess?.invoke(product)
            } else {
                onError?.invoke(product, BillingException("Consume response code: $result"))
            }
        }
    }

    override fun isPurchased(product: Product): Boolean {
        // Ownership means only that a purchase is stored for the sku, whatever the product type.
        return productStore.getPurchase(product.sku) != null
    }

    override fun isInitialized(): Boolean = initialized
    /**
     * Consumes all stored purchases and reports each failed result to [listener].
     */
    override fun queryPurchases(listener: PurchaseFlowListener) {
        // Consumes every stored purchase, not just consumables.
        val purchases = productStore.getPurchases()

        billingManager.consumePurchases(purchases, object : BillingManager.BatchResultListener {
            override fun onBatchComplete(purchases: List<Purchase>, billingResults: List<BillingResult>) {
                // Results are matched to purchases by index. E.g. codes [0, 7, 0] give one error
                // for purchases[1] with code 7, and onSuccess is skipped.
                val fails = billingResults.map { it.responseCode }.withIndex().filter { (_, returnCode) -> returnCode != 0 }
                fails.forEach { (index, returnCode) ->
                    val purchase = purchases[index]
                    val sku = purchase.products.first()
                    listener.onError(BillingException("Sku $sku resultCode: $returnCode"))
                }
                if (fails.isEmpty()) listener.onSuccess()
            }
        })
    }

    override fun isConnected(): Boolean {
        return connected
    }

    // If the store holds no products, the current list is kept rather than emptied.
    override fun refreshProducts() {
        val items = productStore.getProducts()
        if (items.isNotEmpty()) {
            products.clear()
            products.addAll(items)
        }
    }

    /**
     * Consumes all purchased consumable products.
     */
    override fun consumeConsumables(onCleared: () -> Unit, onError: (Throwable) -> Unit) {
        // Only consumables with a stored purchase. mapNotNull drops any whose purchase is gone by
        // the second lookup.
        val activeConsumables = products
            .filter { it.productType == Product.ProductType.CONSUMABLE && isPurchased(it) }
        val purchases = activeConsumables.mapNotNull { productStore.getPurchase(it.sku) }
        // With nothing to consume, onCleared runs at once and the manager is not called.
        if (purchases.isEmpty()) {
            onCleared()
            return
        }

        billingManager.consumePurchases(purchases, object : BillingManager.BatchResultListener {
            override fun onBatchComplete(purchases: List<Purchase>, billingResults: List<BillingResult>) {
                // onError may fire once per failed purchase, while onCleared fires only when every
                // code is 0.
                val errorCodes = billingResults.map { it.responseCode }.withIndex().filter { (_, returnCode) -> returnCode != 0 }
                errorCodes.forEach { (index, returnCode) ->
                    val purchase = purchases[index]
                    val sku = purchase.products.first()
                    onError(BillingException("Sku $sku resultCode: $returnCode"))
                }
                if (errorCodes.isEmpty()) onCleared()
            }
        })
    }

    override fun purchaseProduct(
        product: Product,
        purchaseCallback: PurchaseCallback,
        source: String,
        extra: Map<String, String>?,
        obfuscatedAccountId: String?
    ) {
        // A blank sku fails with IllegalArgumentException before any flow starts.
        require(!product.sku.isBlank())
        // With no current activity the callback gets NoActivityException and no billing flow is
        // launched.
        activity?.let { activity ->
            billingManager.launchBillingFlow(
                activity,
                product,
                ProductTypeMapper.toBillingType(product.productType),
                PurchaseCallbackWrapper(purchaseCallback),
                obfuscatedAccountId
            )
        } ?: purchaseCallback.onError(product, NoActivityException())
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Always reports the result as not handled.
        return false
    }

    override fun disconnect() {
        // Ends the manager connection and empties the product list. The store and the ready and
        // init flags keep their values.
        billingManager.endConnection()
        products.clear()
    }

    // Inner so it can call the enclosing repository's isPurchased and updatePurchaseState. Every
    // callback except onVerified is forwarded unchanged.
    private inner class PurchaseCallbackWrapper(
        private val delegate: PurchaseCallback
    ) : PurchaseCallback {
        override fun onUnverified(product: Product) {
            delegate.onUnverified(product)
        }

        override fun onCancelled(product: Product) {
            delegate.onCancelled(product)
        }

        override fun onCompleted(product: Product) {
            delegate.onCompleted(product)
        }

        override fun onError(product: Product, error: Throwable) {
            delegate.onError(product, error)
        }

        override fun onVerified(product: Product) {
            // Whether a purchase is stored becomes the verified flag. An order ID starting "GPA"
            // yields LEGAL and onVerified, and any other state is reported as onUnverified.
            val activated = isPurchased(product)
            updatePurchaseState(product, activated)
            when (product.legalityState) {
                Product.LegalityState.LEGAL -> delegate.onVerified(product)
                else -> delegate.onUnverified(product)
            }
        }
    }
}
