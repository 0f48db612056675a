/*
 * Backs JavaRandomBase's hooks with the calling thread's ThreadLocalRandom. nextIntInRange returns
 * values from min inclusive to max exclusive and throws when min >= max.
 */
package app.random2

import app.random.JavaRandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

// ThreadLocalRandom 提供者
class ThreadLocalRandomProvider : JavaRandomBase() {
    override fun nextIntInRange(min: Int, max: Int): Int {
        return ThreadLocalRandom.current().nextInt(min, max)
    }

    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
