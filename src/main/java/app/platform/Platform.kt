/*
 * Exposes one shared Implementations instance whose newRandom builds a fresh RandomSource on every
 * call.
 */
package app.platform

import app.random.RandomSource
import app.random.ThreadLocalRandomSource

/**
 * 平台相关实现的入口
 */
object Platform {
    val implementations = Implementations()

    class Implementations {
        /** 新的随机数源：每个线程各用一个 java.util.Random */
        fun newRandom(): RandomSource = ThreadLocalRandomSource()
    }
}
