/*
 * Turns login responses into SDK state on the UI thread: a 200 code either opens the real-name
 * dialog or completes login, while any other code or a thrown error clears isLogin and reports the
 * message to the account listener.
 */
package com.cl.sdk

import com.cl.sdk.bean.LoginData
import com.cl.sdk.network.NetworkCallback

/**
 * 登录回调实现
 */
class LoginCallback(private val sdk: ClSdk) : NetworkCallback<LoginData> {

    override fun onSuccess(result: LoginData) {
        sdk.activity.runOnUiThread {
            handleLoginResult(result, sdk)
        }
    }

    override fun onFailure(error: Throwable) {
        sdk.activity.runOnUiThread {
            reportLoginFailure(sdk, error)
        }
    }

    companion object {
        private fun handleLoginResult(result: LoginData, sdk: ClSdk) {
            if (result.code == 200) {
                // The real-name check applies only when isShowRealName is set and isRealName is
                // exactly "0"; a null result skips the dialog and goes straight to loginSuccess.
                if (sdk.isShowRealName && result.result?.isRealName == "0") {
                    sdk.showRealNameDialog(sdk.activity, result)
                } else {
                    sdk.loginSuccess(sdk.activity, result)
                }
            } else {
                sdk.isLogin = false
                sdk.accountCallBackLister?.onFailure(result.msg)
                sdk.reportData("login", "", "登录失败", sdk.deviceId)
            }
        }

        private fun reportLoginFailure(sdk: ClSdk, error: Throwable) {
            sdk.isLogin = false
            val errorMessage = error.message.toString()
            sdk.accountCallBackLister?.onFailure(errorMessage)
        }
    }
}
