/*
 * Merges several product catalogs into one, looking products up in each in the order added and
 * turning their readiness and error events into a single signal for the init listener. Each
 * wrapped storage reports to this object, which checks the combined state after every event to
 * decide between ready, failed or waiting.
 */
package app.billing

class CompositeProductsStorage(
    androidProductsStorage: ProductCatalog,
    private val purchaserInitListener: PurchaserInitListener
) : ProductCatalog, ProductCatalog.StorageListener {

    private val storages: MutableList<ProductCatalog> = mutableListOf()

    init {
        storages.add(androidProductsStorage)
        androidProductsStorage.addListener(this)
    }

    private fun hasAnyInitialized(): Boolean {
        for (storage in storages) {
            if (storage.isAllInitialized) {
                return true
            }
        }

        return false
    }

    /**
     * Since && binds tighter than ||, this reads as all initialized, or else all failed while at
     * least one still reports initialized.
     */
    private val canProceed: Boolean
        get() = isAllInitialized || isAllFailed && hasAnyInitialized()

    /**
     * Returns the first non-null match, so an earlier storage wins when two hold the same sku and
     * offer index; null when none matches.
     */
    override fun findProduct(sku: String, offerIndex: Int): Product? {
        var pdt: Product? = null
        for (storage in storages) {
            pdt = storage.findProduct(sku, offerIndex)
            if (pdt != null) {
                break
            }
        }
        return pdt
    }

    /**
     * Every error is forwarded first; ready or failure follows only once all storages report
     * failed, choosing ready when any of them still counts as initialized.
     */
    override fun onStorageError(storage: ProductCatalog, error: Throwable) {
        purchaserInitListener.onStorageError(storage, error)

        if (isAllFailed && hasAnyInitialized()) {
            purchaserInitListener.onStorageReady()
        } else if (isAllFailed && !hasAnyInitialized()) {
            purchaserInitListener.onInitFailed(RuntimeException("No storage can be initialized"))
        }
    }

    override fun onStorageReady() {
        if (canProceed) {
            purchaserInitListener.onStorageReady()
        }
    }

    /**
     * Ignored because this object already reports to purchaserInitListener from the constructor.
     */
    override fun addListener(listener: ProductCatalog.StorageListener) {
        // Events of the wrapped storages go to purchaserInitListener only
    }

    /**
     * Gives true for an empty list, but the constructor always adds one storage.
     */
    override val isAllFailed: Boolean
        get() {
            for (storage in storages) {
                if (!storage.isAllFailed) {
                    return false
                }
            }
            return true
        }

    /**
     * The listener is attached before the storage joins the list, so an event fired inside
     * addListener is judged without it.
     */
    fun addStorage(storage: ProductCatalog) {
        storage.addListener(this)
        storages.add(storage)
    }

    override val isAllInitialized: Boolean
        get() {
            for (storage in storages) {
                if (!storage.isAllInitialized) {
                    return false
                }
            }
            return true
        }

    override fun release() {
        for (storage in storages) {
            storage.release()
        }
    }
}
