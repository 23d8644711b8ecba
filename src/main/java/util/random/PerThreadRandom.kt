package util.random

import java.util.Random

internal class PerThreadRandom : RandomBase<Random>() {
    /**
     * One holder per object, shared by every thread that uses it.
     */
    private val holder = RandomHolder()

    // Each thread gets its own instance from the holder
    override val random: Random
        get() = holder.get()
}
