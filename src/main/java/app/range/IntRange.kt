package app.range

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    val start: Int get() = first

    val endInclusive: Int get() = last

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            // Every empty range equals every other, so 5..3 equals EMPTY (1..0).
            if (isEmpty() && other.isEmpty()) {
                return true
            }
            return first == other.first && last == other.last
        }
        return false
    }

    override fun hashCode(): Int {
        // All empty ranges share -1, matching equals.
        return if (isEmpty()) -1 else 31 * first + last
    }

    /**
     * Checks whether the specified [value] belongs to the range.
     */
    operator fun contains(value: Int): Boolean = first <= value && value <= last

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY = IntRange(1, 0)
    }
}
