/*
 * Base for store resolvers. Its products list tolerates concurrent reads and writes, and activity
 * asks the provider for the current Activity on every access.
 */
package app.billing

import android.app.Activity
import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseStoreResolver(private val activityProvider: ActivityProvider) : StoreResolver {
    protected val products: MutableList<Product> = CopyOnWriteArrayList()
    val activity: Activity get() = activityProvider.getActivity()
    abstract fun initialize()
    abstract fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
