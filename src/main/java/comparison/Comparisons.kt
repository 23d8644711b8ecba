package comparison

/**
 * Compares two nullable [Comparable] values. Null is considered less than any value.
 */
public fun <T : Comparable<*>> compareNullsFirst(a: T?, b: T?): Int = compareValues(a, b)

/**
 * Compares two objects using the given sequence of [selectors] to define their sort order.
 *
 * @param o1 The first object to compare.
 * @param o2 The second object to compare.
 * @param selectors The sequence of selectors for sorting priority. Must have at least 1 selector.
 * @return 0 if the objects are equal, positive if o1 > o2, negative if o1 < o2.
 */
public fun <T> compareBy(o1: T, o2: T, vararg selectors: ((T) -> Comparable<*>?)): Int {
    // An empty selector list throws IllegalArgumentException.
    require(selectors.size > 0)
    return compareBySelectors(o1, o2, selectors)
}

/**
 * The first selector whose values differ decides the result, and a null value sorts first. If
 * every selector ties, the result is 0.
 */
private fun <T> compareBySelectors(o1: T, o2: T, selectors: Array<out (T) -> Comparable<*>?>): Int {
    for (selector in selectors) {
        val v1 = selector(o1)
        val v2 = selector(o2)
        val diff = compareValues(v1, v2)
        if (diff != 0) return diff
    }
    return 0
}

/**
 * Returns a comparator that compares [Comparable] objects in natural order.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
