package app.random

/**
 * 随机数源共用的位运算与区间检查
 */
object RandomUtils {
    /** 取 bits 的高 bitCount 位（0..32）；bitCount 为 0 时得 0 */
    fun takeUpperBits(bits: Int, bitCount: Int): Int = bits.ushr(32 - bitCount) and (-bitCount).shr(31)

    /** 区间 [from, until) 为空时抛 IllegalArgumentException */
    fun checkRangeBounds(from: Int, until: Int) =
        require(until > from) { "Random range is empty: [$from, $until)." }

    /** 以 2 为底的对数（向下取整），n 按无符号看，Int.MIN_VALUE 得 31 */
    fun log2(n: Int): Int = 31 - Integer.numberOfLeadingZeros(n)
}
