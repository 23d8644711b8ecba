/*
 * Keeps the store's latest purchase for each product id. A purchase that covers several products
 * is stored under each of them, and a later one replaces it. Entries are never removed, and update
 * with null does nothing.
 */
package app.billing4

import com.android.billingclient.api.Purchase

/**
 * The purchases the store reported, by product id.
 */
class Inventory {
    private val purchases = LinkedHashMap<String, Purchase>()

    @Synchronized
    fun update(list: List<Purchase>?) {
        list?.forEach { add(it) }
    }

    @Synchronized
    fun add(purchase: Purchase) {
        for (sku in purchase.products) {
            purchases[sku] = purchase
        }
    }

    @Synchronized
    fun findPurchase(sku: String): Purchase? = purchases[sku]
}
