/*
 * Receives one location outcome: a result, possibly null, or an error.
 */
package listener

/**
 * 定位结果回调
 */
interface LocationListener<T> {
    fun onResult(result: T?)
    fun onError(e: Throwable)
}
