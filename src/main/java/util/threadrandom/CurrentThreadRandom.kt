/*
 * Looks up ThreadLocalRandom.current() on each access, so each caller gets its own thread's
 * instance.
 */
package util.threadrandom

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import util.random.RandomBase

internal class CurrentThreadRandom : RandomBase<Random>() {
    override val random: Random get() = ThreadLocalRandom.current()
}
