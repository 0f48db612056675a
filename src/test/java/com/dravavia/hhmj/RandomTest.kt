/*
 * Plain JUnit checks, with no Robolectric, of three random sources that share one interface. Each
 * source is checked for the range of nextIntInRange, the values of nextBits, and nextBytes2
 * filling the given array. SecurityUtils.weightedRandom is checked to pick only entries with
 * positive weights.
 */
package com.dravavia.hhmj

import app.dialog.SecurityUtils
import app.random.RandomSource
import app.random.ThreadLocalRandomSource
import app.random2.ThreadLocalRandomProvider
import core.AdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RandomTest {
    /**
     * The same checks run over all three sources in turn.
     */
    private val sources = listOf(RandomSource.DefaultRandom, ThreadLocalRandomSource(), ThreadLocalRandomProvider())

    /** Every source stays in [from, until) and reaches every value, for a power-of-two span and another. */
    @Test
    fun nextIntInRangeCoversTheSpanAndNoMore() {
        for (source in sources) {
            // -3 until 5 spans 8 values, a power of two. 10 until 17 spans 7.
            for ((from, until) in listOf(-3 to 5, 10 to 17)) {
                // 2000 draws are enough to expect every value of an 8-value span to appear.
                val seen = List(2000) { source.nextIntInRange(from, until) }.toSet()
                assertEquals("$source [$from, $until)", (from until until).toSet(), seen)
            }
        }
    }

    @Test
    fun bitsAndBytes() {
        for (source in sources) {
            // Three bits give 0 to 7, so 500 draws should reach all eight.
            assertEquals((0 until 8).toSet(), List(500) { source.nextBits(3) }.toSet())
            assertEquals(0, source.nextBits(0))
            val bytes = ByteArray(64)
            // nextBytes2 fills the array in place and returns that same array.
            assertSame(bytes, source.nextBytes2(bytes))
            // 64 random bytes that are all zero would be very unlikely.
            assertTrue(bytes.any { it != 0.toByte() })
        }
    }

    @Test
    fun weightedRandomNeverPicksAZeroWeight() {
        // In each case one entry has weight 0 and must never be picked.
        for (weights in listOf(listOf(AdType.REWARD to 0, AdType.INTERSTITIAL to 100), listOf(AdType.REWARD to 1, AdType.INTERSTITIAL to 0))) {
            val picked = List(1000) { SecurityUtils.weightedRandom(weights) }.toSet()
            assertEquals(setOf(weights.first { it.second > 0 }.first), picked)
        }
        // With weights 30 and 70, both types appear in 1000 draws.
        val both = List(1000) { SecurityUtils.weightedRandom(listOf(AdType.REWARD to 30, AdType.INTERSTITIAL to 70)) }
        assertEquals(setOf(AdType.REWARD, AdType.INTERSTITIAL), both.toSet())
    }
}
