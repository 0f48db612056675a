/*
 * The outcome of account deletion: success with no data, or failure with a message.
 */
package callback

/**
 * 注销账号回调
 */
interface LogoutCallback {
    fun onSuccess()
    fun onFailure(msg: String)
}
