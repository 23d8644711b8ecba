package app.billing

/**
 * Told whether the connection to the store was set up.
 */
interface StoreInitListener {
    fun onSetupFinished()

    fun onSetupFailed(error: Throwable)
}
