/*
 * Holds one store product or offer, fixed at construction apart from the order, token, legality
 * and introductory amount fields, which can be set later once a purchase or check supplies them.
 */
package app.billing

/**
 * Holds product information.
 * Holds information about one product
 */
class Product {

    val sku: String
    val productType: ProductType
    /**
     * Empty until a purchase fills it, as are purchaseToken and legalityState's NOT_DETECTED.
     */
    var orderId: String = ""
    var purchaseToken: String = ""
    val priceAmount: Float
    val price: String
    private val name: String
    private val description: String
    val currency: String
    private val durationMillis: Long
    val trialPeriod: Period?
    private val introductoryPricePeriod: Period?
    val introductoryPrice: String?
    var introductoryPriceAmount: Float?

    var legalityState: LegalityState = LegalityState.NOT_DETECTED

    private val subscriptionPeriod: String

    /**
     * Separates several offers under one sku; catalogs look products up by sku and this index
     * together.
     */
    val offerIndex: Int

    private val offerTags: List<String>

    val isConsumable: Boolean
        get() = productType === ProductType.CONSUMABLE

    val isSubscription: Boolean
        get() = productType === ProductType.SUBSCRIPTION

    enum class LegalityState {
        NOT_DETECTED,
        FAKE,
        LEGAL;
    }

    enum class ProductType(val type: String) {
        NON_CONSUMABLE("nonConsumable"),
        CONSUMABLE("consumable"),
        SUBSCRIPTION("subscription");

        /**
         * Empty, yet it lets extension functions be declared on ProductType.Companion.
         */
        companion object
    }

    /**
     * Only sku is required; with no type given the product becomes a SUBSCRIPTION, every price is
     * zero or empty and the periods are null.
     */
    constructor(
        sku: String,
        productType: ProductType = ProductType.SUBSCRIPTION,
        orderId: String = "",
        purchaseToken: String = "",
        priceAmount: Float = 0F,
        price: String = "",
        name: String = "",
        description: String = "",
        currency: String = "",
        durationMillis: Long = 0L,
        trialPeriod: Period? = null,
        introductoryPricePeriod: Period? = null,
        introductoryPrice: String? = null,
        introductoryPriceAmount: Float? = null,
        legalityState: LegalityState = LegalityState.NOT_DETECTED,
        subscriptionPeriod: String = "",
        offerIndex: Int = 0,
        offerTags: List<String> = emptyList()
    ) {
        this.sku = sku
        this.productType = productType
        this.orderId = orderId
        this.purchaseToken = purchaseToken
        this.priceAmount = priceAmount
        this.price = price
        this.name = name
        this.description = description
        this.currency = currency
        this.durationMillis = durationMillis
        this.trialPeriod = trialPeriod
        this.introductoryPricePeriod = introductoryPricePeriod
        this.introductoryPrice = introductoryPrice
        this.introductoryPriceAmount = introductoryPriceAmount
        this.legalityState = legalityState
        this.subscriptionPeriod = subscriptionPeriod
        this.offerIndex = offerIndex
        this.offerTags = offerTags
    }

    /**
     * Shorthand that keeps every other field at the defaults above.
     */
    constructor(sku: String, type: ProductType) : this(sku = sku, productType = type)

    /**
     * Takes the negation of isZero on the nullable trial period, so whatever isZero reports for
     * null decides the result when no trial is set.
     */
    fun hasTrialPeriod(): Boolean {
        return !trialPeriod.isZero()
    }

    /**
     * The text is labelled IaProduct, prints trialPeriod twice under two names, leaves out
     * durationMillis and includes the purchase token.
     */
    override fun toString(): String {
        return "IaProduct(sku='$sku', productType=$productType, orderId='$orderId', purchaseToken='$purchaseToken', priceAmount=$priceAmount, price='$price', name='$name', description='$description', currency='$currency', trialPeriod=$trialPeriod, freeTrialPeriod=$trialPeriod, introductoryPricePeriod=$introductoryPricePeriod, introductoryPrice=$introductoryPrice, introductoryPriceAmount=$introductoryPriceAmount, legalityState=$legalityState, subscriptionPeriod='$subscriptionPeriod', offerIndex=$offerIndex, offerTags=$offerTags)"
    }
}
