/*
 * Error raised when billing setup fails, holding its code and message.
 */
package app.billing

data class BillingInitializeException(
    private val errorCode: Int,
    override val message: String
) : PurchaseException("errorCode = $errorCode, message = $message")
