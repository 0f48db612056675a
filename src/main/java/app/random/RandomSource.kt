/*
 * Base for random int generators; nextIntInRange builds a value in [from, until) from nextBits and
 * nextInt2. The companion DefaultRandom forwards every call to one platform-supplied instance.
 */
package app.random

import app.platform.Platform
import java.io.Serializable

/**
 * 随机数源
 */
abstract class RandomSource{
    abstract fun nextBits(bitCount: Int): Int
    open fun nextIntInRange(from: Int, until: Int): Int {
        RandomUtils.checkRangeBounds(from, until)
        return until.minus(from).let { n ->
            var rv = 0
            // n equals Int.MIN_VALUE when the width is exactly 2^31, e.g. from = Int.MIN_VALUE and
            // until = 0. The test (-n and n) == n holds only for powers of two, which draw
            // RandomUtils.log2(n) bits directly.
            if(n > 0 || n == Int.MIN_VALUE){
               if (-n and n == n) {
                   rv = nextBits(RandomUtils.log2(n))
               }else{
                   // bits is non-negative. The loop retries when bits - rv + n - 1 overflows, that
                   // is, when bits lies in the last partial block of n values below 2^31, which
                   // keeps rv unbiased.
                   do {
                       val bits = nextInt2().ushr(1)
                       rv = bits.rem(n)
                   }while (bits.minus(rv).plus(n.minus(1)) < 0)
               }
               return from.plus(rv)
            }else{
                // 区间长度溢出时，重复取值直到落入区间
                var candidate: Int
                do {
                    candidate = nextInt2()
                }while (candidate !in from until until)
                return candidate
            }
        }

    }
    abstract fun nextInt2():Int
    abstract fun nextBytes2(array: ByteArray):ByteArray

    companion object DefaultRandom: RandomSource(), Serializable {
        private val defaultRandom: RandomSource = Platform.implementations.newRandom()

        private object SerializedDefaultRandom: Serializable{
            private const val serialVersionUID:Long = 0

            private fun readResolve(): Any = DefaultRandom
        }

        /**
         * writeReplace and readResolve make deserialization return this companion itself rather
         * than a copy.
         */
        private fun writeReplace(): Any = SerializedDefaultRandom

        override fun nextBits(bitCount: Int): Int {
            return defaultRandom.nextBits(bitCount)
        }

        override fun nextBytes2(array: ByteArray): ByteArray {
            return defaultRandom.nextBytes2(array)
        }

        override fun nextInt2(): Int {
            return defaultRandom.nextInt2()
        }

        override fun nextIntInRange(from: Int, until: Int): Int {
            return defaultRandom.nextIntInRange(from, until)
        }

    }

}
