/*
 * Purchase-update failure with its code and debug text joined into one message.
 */
package app.billing

data class PurchasesUpdatedException(private val errorCode: Int, private val debugMessage: String) :
    BillingException("Purchase error code : $errorCode. Debug message $debugMessage")
