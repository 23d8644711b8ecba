/*
 * Base unchecked exception for billing errors, carrying only a message.
 */
package app.billing

open class BillingException(message: String) : RuntimeException(message)
