/*
 * Three outcomes of initialization: success with JSON, failure with a message, or a forced logoff.
 */
package callback

/**
 * 初始化回调：成功时带初始化配置 JSON；服务端判定登录失效时回调 onLogoff
 */
interface InitCallback {
    fun onSuccess(json: String)
    fun onFailure(msg: String)
    fun onLogoff()
}
