/*
 * Gives each thread its own java.util.Random, which ThreadLocal.initialValue creates on that
 * thread's first getRandom call.
 */
package app.random

import java.util.Random

/** 每个线程的随机数源 */
class ThreadLocalRandomSource: JavaRandomBase() {
    /** 隐藏实现 */
    private val implStorage: ImplStorage = ImplStorage()

    class ImplStorage(): ThreadLocal<Any>(){
        override fun initialValue(): Any = Random()
    }

    override fun getRandom(): Random {
        return implStorage.get() as Random
    }

}
