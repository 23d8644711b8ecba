/*
 * Wraps the Play Billing client: it connects, queries owned purchases and product details,
 * launches purchase flows, then consumes or acknowledges verified purchases while reporting each
 * outcome through PurchaseCallback. startConnections must run first, since it builds the lateinit
 * client and starts the connection whose state callbacks feed StoreInitListener. Owned purchases
 * go from queryPurchases through a single-thread executor and the chained in-app and subscription
 * queries, then onto the main thread for the Inventory update and processPurchases. Purchases from
 * a launched flow arrive in onPurchasesUpdated and take the same processPurchases path, sharing
 * currentProduct and purchaseCallback, which launchBillingFlow sets, with the notify helpers.
 */
package app.billing4

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.billing.BillingException
import app.billing.BillingInitializeException
import app.billing.Product
import app.billing.ProductCatalog
import app.billing.PurchaseCallback
import app.billing.PurchasesUpdatedException
import app.billing.ServiceDisconnectedException
import app.billing.StoreInitListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

@Suppress("TooManyFunctions")
internal class BillingManager(
    private val appContext: Context,
    private val key: String,
    debugLogging: Boolean,
    private val inventory: Inventory,
    private val storeInitListener: StoreInitListener,
    private val productStorage: ProductCatalog,
    private val purchaseNotificationCallback: PurchaseCallback
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Receives a batch of consumed purchases together with the BillingResult of each consume call
     * that reached it.
     */
    interface BatchResultListener {
        fun onBatchComplete(purchases: List<Purchase>, results: List<BillingResult>)
    }

    /**
     * Product of the flow started by launchBillingFlow; processPurchases copies the order ID and
     * token into it on success, and it is cleared when that flow's work ends in success, cancel or
     * failure.
     */
    var currentProduct: Product? = null
        private set
    /**
     * Per-flow callback set by launchBillingFlow; when non-null it takes precedence over
     * purchaseNotificationCallback in every notify helper.
     */
    private var purchaseCallback: PurchaseCallback? = null
    /**
     * Built in initBillingClient; any use before startConnections throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playStoreBillingClient: BillingClient
    /**
     * Last submitted purchase query, kept so a newer queryPurchases call can cancel it.
     */
    private var queryFuture: Future<*>? = null

    private var attributes: MutableMap<String, Any> = mutableMapOf()
    private val logger: Logger = if (debugLogging) DebugLogger() else ReleaseLogger()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Counts disconnects reported to onBillingServiceDisconnected so reconnect tries are capped.
     */
    private var reconnectAttempts = AtomicInteger(0)

    /**
     * Cancelling the previous future drops a query still waiting on the executor before the new
     * one is queued; onSuccess runs on the main thread once processing is done.
     */
    fun queryPurchases(onSuccess: () -> Unit = {}) {
        logger.debug(TAG, "queryPurchases called")
        queryFuture?.cancel(true)
        queryFuture = executor.submit { queryPurchasesInBackground(onSuccess) }
    }

    /**
     * Results hop to the main thread through mainHandler, so the inventory update,
     * processPurchases and onSuccess run there. An empty result leaves the inventory untouched but
     * still runs processPurchases, which then only logs.
     */
    private fun queryPurchasesInBackground(onSuccess: () -> Unit) {
        getCurrentPurchases { result ->
            mainHandler.post {
                if (result.isNotEmpty()) {
                    inventory.update(result.toList())
                }
                processPurchases(result)
                onSuccess()
            }
        }
    }

    /**
     * Builds one product-details entry per SKU, all with the same skuType, and sends them in a
     * single query. Exactly one of onSuccess or onFailure is called, chosen by whether the
     * response code is OK.
     */
    fun queryProductDetails(
        skuType: String,
        skuList: List<String>,
        onSuccess: (List<ProductDetails>) -> Unit,
        onFailure: (BillingResult) -> Unit
    ) {
        val productList = skuList
            .map { sku -> QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(skuType).build() }

        val params = QueryProductDetailsParams.newBuilder().setProductList(productList)

        playStoreBillingClient.queryProductDetailsAsync(params.build()) { billingResult, productDetails ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                logger.debug(TAG, "querySkuDetailsAsync onSuccess for $skuType")
                onSuccess.invoke(productDetails)
            } else {
                logger.debug(TAG, "querySkuDetailsAsync onFailure for $skuType")
                logger.error(TAG, billingResult.debugMessage)
                onFailure.invoke(billingResult)
            }
        }
    }

    /**
     * Reports onPurchased before the acknowledgement request is sent; onAcknowledgeResult then
     * calls onSuccess or onError, passing the operation name so errors read as
     * acknowledgePurchaseAsync failures.
     */
    private fun acknowledgeAsync(
        purchase: Purchase,
        onSuccess: (Purchase) -> Unit,
        onError: (Purchase, String, Int, String) -> Unit
    ) {
        logger.debug(TAG, "acknowledgePurchaseAsync called for: $purchase")
        val product = buildProduct(purchase)
        notifyPurchaseSuccess(product)

        val ac = AcknowledgePurchaseParams
            .newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        playStoreBillingClient.acknowledgePurchase(ac) { billingResult ->
            onAcknowledgeResult("acknowledgePurchaseAsync", purchase, onSuccess, onError, billingResult)
        }
    }

    private fun onAcknowledgeResult(
        operationName: String,
        purchase: Purchase,
        onSuccess: (Purchase) -> Unit,
        onError: (Purchase, String, Int, String) -> Unit,
        billingResult: BillingResult
    ) {
        val response = billingResult.responseCode
        if (response == BillingResponseCode.OK) {
            logger.debug(TAG, "$operationName success: $purchase")
            onSuccess.invoke(purchase)
        } else {
            logger.debug(TAG, "$operationName response is ${billingResult.debugMessage}")
            onError.invoke(purchase, operationName, response, billingResult.debugMessage)
        }
    }

    private val BillingResult.effectiveMessage: String
        get() = debugMessage

    /**
     * Keeps purchases in state 1 whose signature passes verification, logs pending ones in state 2
     * and ignores other states. Each kept purchase that needs work raises outstanding; both result
     * handlers lower it and clear currentProduct at zero. Example: one consumable and one
     * unacknowledged non-consumable give outstanding 2; the first callback leaves 1, the second
     * reaches 0 and clears currentProduct. A kept non-consumable that is already acknowledged adds
     * nothing and gets no notification.
     */
    private fun processPurchases(purchases: Set<Purchase>) {
        logger.debug(TAG, "processPurchases called")
        val validPurchases = HashSet<Purchase>(purchases.size)
        logger.debug(TAG, "processPurchases newBatch content $purchases")

        for (purchase in purchases) {
            when (purchase.purchaseState) {
                1 -> {
                    if (isPurchaseValid(purchase)) {
                        validPurchases.add(purchase)
                    }
                }
                2 -> logger.debug(TAG, "Received a pending purchase of SKU: ${purchase.products}")
            }
        }

        logger.debug(TAG, "processPurchases valid purchases: $validPurchases")
        var outstanding = 0

        // On success the purchase is added to the inventory and the catalog refreshed; the
        // reported product is currentProduct with this purchase's order ID and token copied in, or
        // one built from the purchase when no flow is active.
        val onAcknowledged = { purchase: Purchase ->
            inventory.add(purchase)
            productStorage.refresh()
            val product = currentProduct?.also {
                it.orderId = purchase.orderId ?: ""
                it.purchaseToken = purchase.purchaseToken
            } ?: buildProduct(purchase)

            notifyPurchaseAcknowledged(product)

            outstanding--
            if (outstanding == 0) {
                clearCurrentProduct()
            }
            Unit
        }

        // Failures are reported against a product built from the purchase, not currentProduct,
        // with the operation name, response code and debug message in the exception text.
        val onError = { purchase: Purchase, operationName: String, response: Int, debugMessage: String ->
            val product = buildProduct(purchase)
            notifyPurchaseFailure(product, BillingException("$operationName failed. Response code: $response. Message: $debugMessage"))

            outstanding--
            if (outstanding == 0) {
                clearCurrentProduct()
            }
            Unit // Explicitly add Unit
        }

        for (purchase in validPurchases) {
            // Consumables are consumed rather than acknowledged. Other purchases are acknowledged
            // only while isAcknowledged is false.
            if (buildProduct(purchase).isConsumable) {
                outstanding++
                handleConsumableAsync(purchase, onAcknowledged, onError)
            } else if (!purchase.isAcknowledged) {
                outstanding++
                acknowledgeAsync(purchase, onAcknowledged, onError)
            }
        }
    }

    /**
     * The lookup result for the first product ID is used when present; otherwise a new Product is
     * made from that ID, and a purchase listing no products throws NoSuchElementException here.
     * The returned product gets the purchase's order ID, or an empty string when it is null, plus
     * its token.
     */
    private fun buildProduct(purchase: Purchase): Product {
        // Map over the purchase's product IDs and call lookup on each one
        val products = purchase.products.map { sku ->
            productStorage.lookup(sku)
        }

        // Use the first one found or build a new one
        val product = products.firstOrNull() ?: Product(purchase.products.first())

        product.apply {
            orderId = purchase.orderId ?: ""
            purchaseToken = purchase.purchaseToken
        }
        return product
    }

    /**
     * Consumes rather than acknowledges; the token handed back by the consume callback is ignored,
     * and the outcome goes through onConsumableHandled to the same handlers acknowledgeAsync uses.
     */
    private fun handleConsumableAsync(
        purchase: Purchase,
        onSuccess: (Purchase) -> Unit,
        onError: (Purchase, String, Int, String) -> Unit
    ) {
        logger.debug(TAG, "handleConsumablePurchaseAsync called for: $purchase")
        val cp = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        playStoreBillingClient.consumeAsync(cp) { billingResult, _ ->
            onConsumableHandled("handleConsumablePurchaseAsync", purchase, onSuccess, onError, billingResult)
        }
    }

    private fun onConsumableHandled(
        operationName: String,
        purchase: Purchase,
        onSuccess: (Purchase) -> Unit,
        onError: (Purchase, String, Int, String) -> Unit,
        billingResult: BillingResult
    ) {
        if (billingResult.responseCode == BillingResponseCode.OK) {
            logger.debug(TAG, "$operationName success: $purchase")
            onSuccess.invoke(purchase)
        } else {
            logger.debug(TAG, "$operationName response is ${billingResult.debugMessage}")
            onError.invoke(purchase, operationName, billingResult.responseCode, billingResult.debugMessage)
        }
    }

    /**
     * Registering this instance as the listener routes purchase updates to onPurchasesUpdated;
     * connecting right after build lets onBillingSetupFinished report readiness.
     */
    private fun initBillingClient() {
        playStoreBillingClient = BillingClient
            .newBuilder(appContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        connectToBillingService()
    }

    /**
     * Checks the signature against key over the purchase's original JSON; a false result drops the
     * purchase in processPurchases without any notification.
     */
    private fun isPurchaseValid(purchase: Purchase) =
        (PurchaseVerifier.verify(key, purchase.originalJson, purchase.signature, logger))

    /**
     * Starts with the in-app query; the shared result set is filled across the chained callbacks
     * and handed to onSuccess once, after the subscription step. The lock covers only starting the
     * query, not the callbacks that run later.
     */
    @Synchronized
    private fun getCurrentPurchases(onSuccess: (Set<Purchase>) -> Unit) {
        logger.debug(TAG, "getCurrentPurchases called")
        val result = HashSet<Purchase>()
        val inAppParams = QueryPurchasesParams.newBuilder().setProductType("inapp")

        playStoreBillingClient.queryPurchasesAsync(inAppParams.build()) { responseCodeInApp, inAppPurchases ->
            onInappPurchasesQueried(result, onSuccess, responseCodeInApp, inAppPurchases)
        }
    }

    /**
     * A non-OK in-app response contributes no purchases but does not stop the subscription query.
     * When subscriptions are unsupported or the service is disconnected, onSuccess gets only the
     * in-app purchases.
     */
    private fun onInappPurchasesQueried(
        result: HashSet<Purchase>,
        onSuccess: (Set<Purchase>) -> Unit,
        responseCodeInApp: BillingResult,
        inAppPurchases: List<Purchase>,
    ) {
        logger.debug(TAG, "getCurrentPurchases INAPP results: ${inAppPurchases.size}")

        if (responseCodeInApp.responseCode == BillingResponseCode.OK) {
            result.addAll(inAppPurchases)
        }

        if (isSubscriptionSupported()) {
            val subscriptionParams = QueryPurchasesParams.newBuilder().setProductType("subs")

            playStoreBillingClient.queryPurchasesAsync(subscriptionParams.build()) { responseCodeSubscription, subscriptionPurchases ->
                onSubsPurchasesQueried(result, onSuccess, responseCodeSubscription, subscriptionPurchases)
            }
        } else {
            onSuccess(result)
        }
    }

    /**
     * A non-OK subscription response still calls onSuccess with whatever in-app purchases were
     * collected.
     */
    private fun onSubsPurchasesQueried(
        result: HashSet<Purchase>,
        onSuccess: (Set<Purchase>) -> Unit,
        responseCodeSubscription: BillingResult,
        subscriptionPurchases: List<Purchase>,
    ) {
        if (responseCodeSubscription.responseCode == BillingResponseCode.OK) {
            result.addAll(subscriptionPurchases)
        }

        logger.debug(TAG, "getCurrentPurchases SUBS results: ${subscriptionPurchases.size}")

        onSuccess(result)
    }

    fun endConnection() {
        playStoreBillingClient.endConnection()
    }

    /**
     * Must be called before any query, flow or consume call, since it creates
     * playStoreBillingClient.
     */
    fun startConnections() {
        logger.debug(TAG, "startDataSourceConnections")
        initBillingClient()
    }

    private val MAX_RECONNECT_ATTEMPTS = 20

    private fun clearCurrentProduct() {
        currentProduct = null
    }

    /**
     * Returns true only when a new connection attempt was started; when the client is already
     * ready nothing happens. Callers in this class ignore the result.
     */
    private fun connectToBillingService(): Boolean {
        logger.debug(TAG, "connectToPlayBillingService")
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * A disconnected service triggers a reconnect and counts as unsupported, so the current
     * purchase query skips subscriptions instead of waiting.
     */
    private fun isSubscriptionSupported(): Boolean {
        val featureResult = playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return when (featureResult.responseCode) {
            BillingResponseCode.OK -> true
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToBillingService()
                false
            }
            else -> {
                logger.warn(TAG, "isSubscriptionSupported() error: ${featureResult.debugMessage}")
                false
            }
        }
    }

    /**
     * Each notify helper sends to the flow's purchaseCallback when launchBillingFlow has set one,
     * otherwise to purchaseNotificationCallback.
     */
    private fun notifyPurchaseSuccess(product: Product) {
        if (purchaseCallback != null) {
            purchaseCallback?.onPurchased(product)
        } else {
            purchaseNotificationCallback.onPurchased(product)
        }
    }

    private fun notifyPurchaseCanceled(product: Product) {
        if (purchaseCallback != null) {
            purchaseCallback?.onCanceled(product)
        } else {
            purchaseNotificationCallback.onCanceled(product)
        }
    }

    private fun notifyPurchaseFailure(product: Product, error: Throwable) {
        if (purchaseCallback != null) {
            purchaseCallback?.onFailed(product, error)
        } else {
            purchaseNotificationCallback.onFailed(product, error)
        }
    }

    private fun notifyPurchaseAcknowledged(product: Product) {
        if (purchaseCallback != null) {
            purchaseCallback?.onAcknowledged(product)
        } else {
            purchaseNotificationCallback.onAcknowledged(product)
        }
    }

    /**
     * Stores the product and callback first so later onPurchasesUpdated and processPurchases calls
     * can report against them, then looks up details for the SKU before launching. A failed
     * lookup, or a result without an entry whose productId matches, ends in onFailed and no flow
     * is launched.
     */
    fun launchBillingFlow(
        activity: Activity,
        product: Product,
        billingType: String,
        purchaseCallback: PurchaseCallback,
        oldPurchaseToken: String?
    ) {
        currentProduct = product
        this.purchaseCallback = purchaseCallback

        queryProductDetails(
            billingType, listOf(product.sku),
            { skuDetailsList ->
                val skuDetails = skuDetailsList.firstOrNull { it.productId == product.sku }
                if (skuDetails != null) {
                    val builder = BillingFlowParams.newBuilder()

                    // The offer token comes from the subscription offer at offerIndex; in-app
                    // products have no offer list and get an empty token, while an index outside
                    // the offer list throws IndexOutOfBoundsException.
                    val detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails)
                        .setOfferToken(
                            skuDetails.subscriptionOfferDetails?.get(product.offerIndex)?.offerToken ?: "")
                        .build()

                    builder.setProductDetailsParamsList(listOf(detailsParams))

                    // Subscription update params are attached only when oldPurchaseToken is non-null.
                    if (oldPurchaseToken != null) {
                        val subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldPurchaseToken)
                            .setSubscriptionReplacementMode(1)
                            .build()

                        builder.setSubscriptionUpdateParams(subscriptionUpdateParams)
                    }

                    playStoreBillingClient.launchBillingFlow(activity, builder.build())
                } else {
                    notifyPurchaseFailure(product, BillingException("Couldn't find SkuDetails for ${product.sku}"))
                }
            }, { billingResult ->
                notifyPurchaseFailure(product, BillingException("Billing response code : ${billingResult.responseCode}. ${billingResult.debugMessage}"))
            })
    }

    companion object {
        private const val TAG = "BillingManager"
    }

    /**
     * Reports flow outcomes against currentProduct. OK updates the inventory and processes the
     * returned purchases, skipping processing when the list is null. Cancel and other errors
     * notify and clear currentProduct, while a disconnect only reconnects and leaves it set.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                inventory.update(list)
                list?.also { processPurchases(list.toSet()) }
            }
            BillingResponseCode.USER_CANCELED -> {
                currentProduct?.also {
                    notifyPurchaseCanceled(it)
                    clearCurrentProduct()
                }
            }
            // If the inventory holds this SKU and isAcknowledged is false, purchases are queried again so
            // processPurchases can finish it. currentProduct is kept for that pass. Otherwise the
            // flow ends as a failure.
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                logger.debug(TAG, billingResult.effectiveMessage)
                currentProduct?.also {
                    val purchase = inventory.findPurchase(it.sku)
                    if (purchase != null && !purchase.isAcknowledged) {
                        queryPurchases()
                    } else {
                        notifyPurchaseFailure(it, BillingException(billingResult.effectiveMessage))
                        clearCurrentProduct()
                    }
                }
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> connectToBillingService()
            else -> {
                currentProduct?.also {
                    notifyPurchaseFailure(it, PurchasesUpdatedException(billingResult.responseCode, billingResult.effectiveMessage))
                    clearCurrentProduct()
                }
            }
        }

        logger.debug(TAG, "Set handling product to null")
    }

    /**
     * Only BILLING_UNAVAILABLE reports setup failure; other non-OK codes are logged and
     * StoreInitListener hears nothing.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                logger.debug(TAG, "onBillingSetupFinished successfully")
                storeInitListener.onSetupFinished()
            }
            BillingResponseCode.BILLING_UNAVAILABLE -> {
                val exception = BillingInitializeException(billingResult.responseCode, billingResult.effectiveMessage)
                logger.error(TAG, billingResult.effectiveMessage, exception)
                storeInitListener.onSetupFailed(exception)
            }
            else -> logger.debug(TAG, billingResult.effectiveMessage)
        }
    }

    /**
     * The first 20 disconnects each start a reconnect; from the 21st on, setup failure is reported
     * instead, since the counter is only ever increased here.
     */
    override fun onBillingServiceDisconnected() {
        logger.debug(TAG, "onBillingServiceDisconnected")
        if (reconnectAttempts.incrementAndGet() <= MAX_RECONNECT_ATTEMPTS) {
            connectToBillingService()
        } else {
            storeInitListener.onSetupFailed(ServiceDisconnectedException())
        }
    }

    /**
     * Consumes a single purchase; the listener is called only for an OK response, while other
     * responses are logged as warnings.
     */
    fun consumePurchase(purchase: Purchase, onConsumeResponseListener: ConsumeResponseListener) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        playStoreBillingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
            onConsumeResponse(onConsumeResponseListener, billingResult, purchaseToken)
        }
    }

    private fun onConsumeResponse(onConsumeResponseListener: ConsumeResponseListener, br: BillingResult, purchaseToken: String) {
        if (br.responseCode == BillingResponseCode.OK) {
            onConsumeResponseListener.onConsumeResponse(br, purchaseToken)
        } else {
            logger.warn(TAG, br.debugMessage)
        }
    }

    /**
     * Collects one result per forwarded consume response and calls the listener once the count
     * equals the number of purchases; results are in arrival order. An empty list makes no calls,
     * so the listener is not invoked.
     */
    fun consumePurchases(purchases: List<Purchase>, listener: BatchResultListener) {
        val results = mutableListOf<BillingResult>()

        purchases.forEach { purchase ->
            consumePurchase(purchase) { br, purchaseToken ->
                onBatchResult(results, purchases, listener, br, purchaseToken)
            }
        }
    }

    private fun onBatchResult(
        results: MutableList<BillingResult>,
        purchases: List<Purchase>,
        listener: BatchResultListener,
        br: BillingResult,
        purchaseToken: String
    ) {
        results.add(br)
        if (results.size == purchases.size) {
            listener.onBatchComplete(purchases, results)
        }
    }
}
