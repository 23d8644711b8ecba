package app.range

class LongRange(start: Long, endInclusive: Long) : LongProgression(start, endInclusive, 1L) {
    override fun equals(other: Any?): Boolean {
        if (other is LongRange) {
            // Empty ranges are equal whatever their bounds, so 5L..3L equals EMPTY.
            if (isEmpty() && other.isEmpty()) return true
            return first == other.first && last == other.last
        }
        return false
    }

    override fun hashCode(): Int {
        // Each 64-bit bound is folded to 32 bits by xoring its high half into its low half; empty
        // ranges all hash to -1.
        return if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()
    }

    /**
     * Checks whether the specified [value] belongs to the range.
     */
    operator fun contains(value: Long): Boolean = first <= value && value <= last

    fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Long. */
        val EMPTY = LongRange(1, 0)
    }
}
