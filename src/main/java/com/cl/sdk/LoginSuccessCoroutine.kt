/*
 * Completes a login on the main dispatcher once the server has returned LoginData. With a non-null
 * result it marks the SDK logged in, tags crash reports with the game user id, hands the account
 * callback a JSON UserData and saves the user fields to the "cl_sdk" preferences. It then starts
 * the ad display config, heartbeat, login report, notification and order handling. A null result
 * marks the SDK logged out and reports a failure instead.
 */
package com.cl.sdk

import android.app.Activity
import com.blankj.utilcode.util.GsonUtils
import com.cl.sdk.bean.LoginData
import com.cl.sdk.bean.UserData
import com.cl.sdk.plugin.SDKPluginManager
import com.tencent.bugly.crashreport.CrashReport
import app.dialog.RealNameDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.SpHelper

internal suspend fun ClSdk.runLoginSuccess(
        dialog: RealNameDialog?,
        loginData: LoginData,
        activity: Activity
    ) {
        val sdk = this@runLoginSuccess
        // Dispatchers.Main runs the dialog dismissal and the callbacks on the UI thread, and the
        // function suspends until the block finishes.
        withContext(Dispatchers.Main) {
            if (dialog != null) {
                dialog.dismiss()
            }
            val result = loginData.result
            if (result != null) {
                sdk.isLogin = true
                CrashReport.setUserId(activity, result.gameUserId)
                CrashReport.putUserData(activity, "userId", result.gameUserId)
                // The callback fires before the token and user fields are written to preferences,
                // so they are not yet in storage at that point. Only the version and channel are
                // read from values stored earlier.
                sdk.accountCallBackLister?.onSuccess(
                    GsonUtils.toJson(
                        UserData(
                            result.token,
                            result.gameUserId,
                            result.nickName ?: "",
                            result.headImg ?: "",
                            SpHelper.getInstance("cl_sdk").getString("cl_game_ver"),
                            SpHelper.getInstance("cl_sdk").getString("cl_game_channel"),
                            result.wechatId ?: "",
                            result.userCode ?: "",
                            result.inviteCode ?: ""
                        )
                    )
                )
                SpHelper.getInstance("cl_sdk").put("token", result.token)
                SpHelper.getInstance("cl_sdk").put("gameUserId", result.gameUserId)
                SpHelper.getInstance("cl_sdk").put("nickName", result.nickName)
                SpHelper.getInstance("cl_sdk").put("headImg", result.headImg)
                SpHelper.getInstance("cl_sdk").put("wechatId", result.wechatId)
                SpHelper.getInstance("cl_sdk").put("is_real_name", result.isRealName)
                SpHelper.getInstance("cl_sdk").put("user_code", result.userCode)
                val sdkPluginManager = SDKPluginManager.getInstance(activity)
                // This throws NullPointerException if clsdkInitDataADConfig has not been set
                // before login completes.
                sdkPluginManager.adShowConfig(activity, sdk.clsdkInitDataADConfig!!)
                sdk.startHeartbeat()
                // The report key joins the device id and the user id saved just above with an
                // underscore, so device "abc" and user "42" give "abc_42".
                sdk.reportData(
                    "login",
                    "",
                    "登录成功",
                    sdk.deviceId + "_" + SpHelper.getInstance("cl_sdk").getString("gameUserId")
                )
                sdk.sentNotification("login", "")
                sdk.orderPay()
            } else {
                sdk.isLogin = false
                sdk.accountCallBackLister?.onFailure("登录数据异常")
                sdk.reportData("login", "", "登录失败 - 空数据", sdk.deviceId)
            }
        }
    }
