/*
 * onLogout has an empty default, so implementers must provide only three methods.
 */
package callback

/**
 * 登录回调：成功时带用户信息 JSON
 */
interface LoginCallback {
    fun onSuccess(json: String)
    fun onFailure(msg: String)
    fun onCancel()

    /** 退出登录，宿主可不实现 */
    fun onLogout() {}
}
