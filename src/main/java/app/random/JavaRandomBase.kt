/*
 * Implements RandomSource on a java.util.Random that subclasses supply through getRandom; nextBits
 * passes one nextInt and bitCount to RandomUtils.takeUpperBits.
 */
package app.random

import java.util.Random

abstract class JavaRandomBase: RandomSource() {
    override fun nextBits(bitCount: Int): Int {
        val i = getRandom().nextInt()
        return RandomUtils.takeUpperBits(i, bitCount)
    }

    override fun nextInt2(): Int = getRandom().nextInt()
    override fun nextBytes2(array: ByteArray): ByteArray = array.apply { getRandom().nextBytes(this) }
    abstract fun getRandom():Random
}
