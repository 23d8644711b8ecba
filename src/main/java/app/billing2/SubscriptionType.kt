package app.billing2

/**
 * The app's subscription plans, each with its product id in the store.
 */
enum class SubscriptionType(val sku: String) {
    week("subscription_week"),
    month3("subscription_month3"),
    quarterNew("subscription_quarter_new"),
    month("subscription_month"),
    year("subscription_year")
}
