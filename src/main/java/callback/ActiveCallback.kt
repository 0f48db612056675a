/*
 * Reports the outcome of an activity task; a success may carry a null config id.
 */
package callback

/**
 * 活动页任务回调
 */
interface ActiveCallback {
    fun onSuccess(cfgId: String?)
    fun onFailure()
}
