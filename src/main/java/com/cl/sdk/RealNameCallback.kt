/*
 * Handles the real-name verification response. A code of 200 with data.result 0 completes the
 * login, reports success and updates the real-name state on the server. Any other response shows
 * the server's message as a toast and reports a failure. A network failure is only reported, with
 * no toast. Every report is keyed by deviceId and gameUserId joined with "_".
 */
package com.cl.sdk

import android.app.Activity
import android.widget.Toast
import com.cl.sdk.bean.LoginData
import com.cl.sdk.bean.RealNameData
import com.cl.sdk.network.NetworkCallback
import app.dialog.RealNameDialog
import util.SpHelper

/**
 * 实名认证回调
 */
class RealNameCallback(
    private val sdk : ClSdk,
    private val activity: Activity,
    private val loginData: LoginData,
    private val dialog: RealNameDialog,
    private val appId : String,
    private val serverId : String
) : NetworkCallback<RealNameData> {

    // 显示提示消息
    private fun showDescToast(activity: Activity, result: RealNameData) {
        Toast.makeText(activity, result.data?.desc, Toast.LENGTH_SHORT).show()
    }

    private fun showMsgToast(activity: Activity, result: RealNameData) {
      Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(result: RealNameData) {
        // Both checks must pass, so code 200 with a non-zero or missing result falls into the
        // failure branch.
        if (result.code == 200) {
            if (result.data?.result == 0) {
                // loginSuccess runs before the report and the state update, all on the callback's
                // thread.
                sdk.loginSuccess(activity,loginData,dialog)
                sdk.reportData("realName","", "实名认证成功 ${result.data.orderNo}", sdk.deviceId +"_"+(SpHelper.getInstance("cl_sdk").getString("gameUserId")))
                // A missing token is sent as an empty string rather than skipping the update.
                sdk.updateRealNameState(activity,appId,serverId,loginData.result?.token ?: "")
            } else {
                // Toasts need the main thread, but the reportData call after it runs right away on
                // the callback's thread.
                activity.runOnUiThread {
                    showDescToast(activity, result)
                }
                sdk.reportData("realName","", "实名认证失败 ${result.data?.desc}", sdk.deviceId +"_"+(SpHelper.getInstance("cl_sdk").getString("gameUserId")))
            }
        } else {
            activity.runOnUiThread {
                // This branch shows the top-level msg, while the report still logs data.desc.
                showMsgToast(activity, result)
            }
            sdk.reportData("realName","", "实名认证失败：${result.data?.desc}", sdk.deviceId +"_"+(SpHelper.getInstance("cl_sdk").getString("gameUserId")))
        }
    }

    override fun onFailure(error: Throwable) {
        sdk.reportData("realName","", "实名认证失败", sdk.deviceId +"_"+(SpHelper.getInstance("cl_sdk").getString("gameUserId")))
    }
}
