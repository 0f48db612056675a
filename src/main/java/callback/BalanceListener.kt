/*
 * Called on each balance change, with the result passed as raw JSON text.
 */
package callback

/**
 * 红包余额更新回调，参数为奖励上报结果 JSON
 */
interface BalanceListener {
    fun onBalanceUpdate(json: String)
}
