/*
 * Abstract source of random ints. Its companion, Default, is itself a RandomSource that forwards
 * both methods to a platform random created once along with the companion.
 */
package util.random

import java.io.Serializable
import platform.PlatformImplementations

abstract class RandomSource {
    abstract fun nextInt(): Int

    abstract fun nextIntUntil(bound: Int): Int

    companion object Default : RandomSource(), Serializable {
        private val defaultRandom: RandomSource = PlatformImplementations.INSTANCE.defaultPlatformRandom()

        override fun nextInt(): Int  {
            return defaultRandom.nextInt()
        }

        override fun nextIntUntil(bound: Int): Int {
            return defaultRandom.nextIntUntil(bound)
        }

        // Serialized as a marker that resolves back to this companion
        private fun writeReplace(): Any = SerializedDefaultRandom

        private object SerializedDefaultRandom : Serializable {
            private const val serialVersionUID: Long = 0L

            /**
             * Returning Default makes deserialization give back the existing singleton, so
             * identity checks against Default still hold.
             */
            private fun readResolve(): Any = Default
        }

    }
}
