package app.billing

/**
 * The billing service stayed disconnected after every reconnect attempt.
 */
class ServiceDisconnectedException : BillingException("Billing service disconnected")
