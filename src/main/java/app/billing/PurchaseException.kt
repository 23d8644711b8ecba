/*
 * Billing exception type for errors raised during a purchase.
 */
package app.billing

open class PurchaseException(message: String)
    : BillingException(message)
