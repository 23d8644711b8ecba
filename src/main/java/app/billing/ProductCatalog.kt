package app.billing

/**
 * The products the store sells, with their details.
 */
interface ProductCatalog {
    /** Reloads the product details from the store. */
    fun refresh()

    fun lookup(sku: String): Product?
}
