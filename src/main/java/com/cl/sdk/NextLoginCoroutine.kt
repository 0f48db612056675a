/*
 * Starts a WeChat login request synchronously on the caller's thread and reports any exception to
 * the account listener.
 */
package com.cl.sdk

import app.dialog.WechatLogin

class NextLoginCoroutine(private val sdk: ClSdk) {
    fun run() {
        try {
            // 发起微信登录请求
            WechatLogin.sendLoginRequest(sdk.activity)
        } catch (e: Exception) {
            sdk.accountCallBackLister?.onFailure("微信登录启动失败: ${e.message}")
        }
    }
}
