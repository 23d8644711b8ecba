/*
 * Wraps BillingManager for one paywall screen. Constructing it starts the store connection, and a
 * successful setup loads the plans' prices and re-reads the purchases the store holds. Prices flow
 * from ProductDetails through toProduct into the products map, and storePrices then writes them to
 * AppPreferences. The premium flag is written in two places: onAcknowledged after a subscription
 * is bought, and updatePremiumState after each purchase query. The screen calls onDestroy to end
 * the connection.
 */
package app.billing2

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.billing.Product
import app.billing.ProductCatalog
import app.billing.StoreInitListener
import app.billing3.BillingPeriod
import app.billing4.BillingManager
import app.billing4.Inventory
import app.billing4.PurchaseVerifier
import app.billing4.ReleaseLogger
import app.core.AppPreferences
import app.core.Logger
import app.util.AnalyticsNames
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import family.tracker.my.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency

/**
 * The paywalls' purchase path, over BillingManager: connects to the store, loads the plans' prices
 * into AppPreferences (then broadcasts AnalyticsNames.priceReceived), buys a plan, and keeps the
 * one premium state: set by a verified, acknowledged subscription.
 *
 * @param source the screen that buys, for the purchase log.
 */
class PurchaseManager(
    private val application: Application,
    private val source: String,
    private val callback: PurchaseCallback
) {
    private val prefs = AppPreferences.getInstance(application)
    private val key = application.getString(R.string.billing_key)
    private val inventory = Inventory()
    /**
     * Plans by product id. Every read and write goes through synchronized(products).
     */
    private val products = LinkedHashMap<String, Product>()
    /**
     * True only between a successful setup and either a failed setup or onDestroy. While it is
     * false, updatePremiumState and onActivityResult do nothing, so a query result that arrives
     * after onDestroy leaves the premium flag alone.
     */
    private var connected = false

    /**
     * Handed to BillingManager; refresh reloads the prices, and lookup reads the loaded plans.
     */
    private val catalog = object : ProductCatalog {
        override fun refresh() = loadProducts()

        override fun lookup(sku: String): Product? = synchronized(products) { products[sku] }
    }

    private val storeListener = object : StoreInitListener {
        override fun onSetupFinished() {
            // Set before refreshPurchases, because that query's callback, updatePremiumState,
            // returns early while connected is false.
            connected = true
            loadProducts()
            refreshPurchases()
        }

        override fun onSetupFailed(error: Throwable) {
            connected = false
            Logger.logError(TAG, "Store set-up failed for $source", error)
        }
    }

    private val purchaseListener = object : app.billing.PurchaseCallback {
        override fun onPurchased(product: Product) {
            Logger.info(TAG, "$source: purchased ${product.sku}, verified")
        }

        override fun onCanceled(product: Product) {
            Logger.info(TAG, "$source: purchase of ${product.sku} cancelled")
        }

        override fun onFailed(product: Product, error: Throwable) {
            Logger.logError(TAG, "$source: purchase of ${product.sku} failed", error)
        }

        override fun onAcknowledged(product: Product) {
            // Only a subscription turns premium on; any other acknowledged product still reports
            // success to the callback.
            if (product.isSubscription) {
                prefs.setPremium(true)
            }
            callback.onPurchaseSuccess()
        }
    }

    /**
     * Declared after the three listener objects because Kotlin initializes properties in order, so
     * they already exist when passed here. The debug flag comes from the application's
     * FLAG_DEBUGGABLE.
     */
    private val billingManager = BillingManager(
        application,
        key,
        (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0,
        inventory,
        storeListener,
        catalog,
        purchaseListener
    )

    /**
     * Runs after every property above is set, so setup callbacks find the fields ready.
     */
    init {
        billingManager.startConnections()
    }

    fun purchase(activity: Activity, type: SubscriptionType) {
        // A plan whose prices have not loaded yet falls back to a bare Product with only its id
        // and type, so a purchase can still be launched.
        val product = catalog.lookup(type.sku) ?: Product(type.sku, Product.ProductType.SUBSCRIPTION)
        Logger.info(TAG, "$source: buy ${type.sku}")
        billingManager.launchBillingFlow(activity, product, BillingClient.ProductType.SUBS, purchaseListener, null)
    }

    /**
     * Play Billing reports purchases through its listener, not through activity results; coming
     * back to the screen re-reads the store's purchases so one finished meanwhile is taken in.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (connected) {
            refreshPurchases()
        }
    }

    fun onDestroy() {
        connected = false
        billingManager.endConnection()
    }

    /**
     * Reads the stored flag, so it keeps the last written value until the next purchase query or
     * acknowledgement changes it.
     */
    fun hasAnySubscription(): Boolean = prefs.isPremium

    private fun refreshPurchases() {
        billingManager.queryPurchases { updatePremiumState() }
    }

    /**
     * Premium while the store holds a purchased, acknowledged subscription whose signature verifies.
     */
    private fun updatePremiumState() {
        if (!connected) return
        val logger = ReleaseLogger()
        // Premium if at least one plan's purchase passes all four checks. For example, a week
        // purchase that is purchased but not yet acknowledged gives false.
        val premium = SubscriptionType.values().any { type ->
            val purchase: Purchase? = inventory.findPurchase(type.sku)
            purchase != null &&
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                purchase.isAcknowledged &&
                PurchaseVerifier.verify(key, purchase.originalJson, purchase.signature, logger)
        }
        // Written whether the result is true or false.
        prefs.setPremium(premium)
    }

    private fun loadProducts() {
        // Asks for all five plans as subscriptions. A failure is only logged, and the prices
        // stored earlier stay.
        billingManager.queryProductDetails(
            BillingClient.ProductType.SUBS,
            SubscriptionType.values().map { it.sku },
            { details -> onProductDetails(details) },
            { result -> Logger.warn(TAG, "Prices not loaded: ${result.responseCode} ${result.debugMessage}") }
        )
    }

    private fun onProductDetails(details: List<ProductDetails>) {
        synchronized(products) {
            // Details without offers are dropped by toProduct. Each loaded plan replaces its own
            // entry, and entries for plans not in this reply stay.
            details.mapNotNull { toProduct(it) }.forEach { products[it.sku] = it }
        }
        storePrices()
        LocalBroadcastManager.getInstance(application).sendBroadcast(Intent(AnalyticsNames.priceReceived))
    }

    private fun storePrices() {
        val week = catalog.lookup(SubscriptionType.week.sku)
        val quarter = catalog.lookup(SubscriptionType.quarterNew.sku)
        week?.let { prefs.setWeekSubscriptionPrice(it.price) }
        catalog.lookup(SubscriptionType.month3.sku)?.let {
            prefs.setMonth3Subscription(it.price)
            prefs.setMonth3SubscriptionIntroPrice(it.introductoryPrice)
        }
        quarter?.let { prefs.setQuarterSubscriptionNew(it.price) }
        catalog.lookup(SubscriptionType.month.sku)?.let { prefs.setMonthPrice(it.price) }
        catalog.lookup(SubscriptionType.year.sku)?.let { prefs.setYearPrice(it.price) }

        // Needs both plans and a week price above zero, which also keeps the division below from
        // using zero.
        if (week != null && quarter != null && week.priceAmount > 0) {
            // The quarter price spread over 12 weeks, rounded to cents. For example, a quarter at
            // 23.99 gives 23.99 / 12 = 1.999…, stored as 2.00. With a week plan at 4.99, the
            // discount is 100 - (200 / 4.99 = 40.08, cut to 40) = 60.
            val quarterWeekly = BigDecimal(quarter.priceAmount.toDouble())
                .divide(BigDecimal(WEEKS_IN_QUARTER), 2, RoundingMode.HALF_UP)
            // Formatted for the default locale but in the quarter plan's own currency.
            val format = NumberFormat.getCurrencyInstance()
            format.currency = Currency.getInstance(quarter.currency)
            prefs.setQuarterWeeklyPrice(format.format(quarterWeekly))
            prefs.setDiscount(100 - (quarterWeekly.toDouble() * 100 / week.priceAmount).toInt())
        }
    }

    /**
     * The plan as the store sells it: the offer with the most pricing phases (a trial or intro
     * price first), its last phase being the renewal price.
     */
    private fun toProduct(details: ProductDetails): Product? {
        val offers = details.subscriptionOfferDetails ?: return null
        // Chooses the offer with the most pricing phases. On a tie, the first such offer wins;
        // with no offers the plan is dropped.
        val offerIndex = offers.indices.maxByOrNull { offers[it].pricingPhases.pricingPhaseList.size } ?: return null
        val phases = offers[offerIndex].pricingPhases.pricingPhaseList
        val renewal = phases.lastOrNull() ?: return null
        // Compared by identity so the renewal phase is never taken as the trial or intro. For
        // example, phases [free 3 days, 0.99 for a week, 4.99 weekly] give trial free, intro 0.99
        // and renewal 4.99.
        val trial = phases.firstOrNull { it !== renewal && it.priceAmountMicros == 0L }
        val intro = phases.firstOrNull { it !== renewal && it.priceAmountMicros > 0L }
        // Amounts are micros divided by 1,000,000 as a float, so 4,990,000 becomes 4.99.
        return Product(
            sku = details.productId,
            productType = Product.ProductType.SUBSCRIPTION,
            priceAmount = renewal.priceAmountMicros / MICROS,
            price = renewal.formattedPrice,
            currency = renewal.priceCurrencyCode,
            trialPeriod = trial?.let { BillingPeriod.parseOrNull(it.billingPeriod) },
            introductoryPricePeriod = intro?.let { BillingPeriod.parseOrNull(it.billingPeriod) },
            introductoryPrice = intro?.formattedPrice,
            introductoryPriceAmount = intro?.let { it.priceAmountMicros / MICROS },
            subscriptionPeriod = renewal.billingPeriod,
            offerIndex = offerIndex
        )
    }

    private companion object {
        const val TAG = "PurchaseManager"
        const val MICROS = 1_000_000f
        const val WEEKS_IN_QUARTER = 12
    }
}
