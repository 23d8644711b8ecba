/*
 * Holds a long sequence that begins at start, moves by step, and ends at the last value that
 * lastElement finds reachable. Its elements come from LongProgressionIterator, and the constructor
 * rejects a zero step or a step of Long.MIN_VALUE.
 */
package app.range

import app.progression.lastElement

open class LongProgression(start: Long, endInclusive: Long, step: Long) : Iterable<Long> {

    val first: Long
    val last: Long
    private val step: Long


    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Long.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")

        first = start
        last = lastElement(start, endInclusive, step)
        this.step = step
    }


    /**
     * Returns an iterator over the sequence of elements.
     */
    override fun iterator(): LongIterator = LongProgressionIterator(first, last, step)

    companion object {
    }
}
