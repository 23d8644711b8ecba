package app.pool

/**
 * A pool of reusable instances.
 */
interface Pool<T : Any> {

    /**
     * A pooled instance, or null when the pool is empty.
     */
    fun acquire(): T?

    /**
     * Puts an instance back; false when the pool is full.
     */
    fun release(instance: T): Boolean
}
