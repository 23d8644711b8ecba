/*
 * Keeps up to a fixed number of released instances in an array and hands them back last-in,
 * first-out. acquire takes from the top slot and release adds onto it, with size marking the first
 * free slot.
 */
package app.pool

/**
 * A simple implementation of the pool model.
 *
 * Maxsize: 初始化集合: items大小, 且必须>0
 * size:    实际size，初始化为0
 */
class SimplePool<T : Any>(maxPoolSize: Int): Pool<T> {

    init {
        require (maxPoolSize > 0) {
            "The max pool size must be > 0"
        }
    }

    private val items: Array<Any?> = arrayOfNulls(maxPoolSize)

    /**
     * Slots 0 until size hold pooled instances, and every slot at or above size is null.
     */
    private var size = 0

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T ? {
        return if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = items[lastPooledIndex] as T
            items[lastPooledIndex] = null
            size--
            instance
        } else {
            null
        }
    }

    private fun isInPool(instance: T): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        check(!isInPool(instance)) { "Already in the pool!" }
        return if (size < items.size) {
            items[size] = instance
            size++
            true
        } else {
            false
        }
    }

}
