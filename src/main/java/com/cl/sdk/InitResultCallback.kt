/*
 * Handles the init response that carries the ad configuration. It stores the close-button
 * position, ad tip and close-button visibility in the "cl_sdk" preferences, then either starts ad
 * initialization through SDKPluginManager or reports a parameter error. Network failures and bad
 * parameters both mark the SDK as not initialized and report through initCallBackLister on the UI
 * thread.
 */
package com.cl.sdk

import android.app.Activity
import com.blankj.utilcode.util.GsonUtils
import com.cl.sdk.bean.TakuAdResult
import com.cl.sdk.bean.TakuAdResultConfigBean
import com.cl.sdk.network.NetworkCallback
import com.cl.sdk.plugin.AdPlugin
import com.cl.sdk.plugin.SDKPluginManager
import util.SpHelper
import java.util.HashMap

internal class InitResultCallback(
    private val pluginMap: HashMap<String, AdPlugin>?,
    private val sdk: ClSdk,
    private val activity: Activity
) : NetworkCallback<TakuAdResult> {

    override fun onSuccess(result: TakuAdResult) {
        result.result.run {
            SpHelper.getInstance("cl_sdk").put("close_view_x", closeX)
            SpHelper.getInstance("cl_sdk").put("close_view_y", closeY)
            SpHelper.getInstance("cl_sdk").put("ad_tip", adRemark)
            SpHelper.getInstance("cl_sdk").put("close_is_show", closeBtn)
            // 经 JSON 转换得到配置副本
            val clsdkInitData =
                GsonUtils.fromJson(
                    GsonUtils.toJson(this),
                    TakuAdResultConfigBean::class.java
                )
            // This reports an error when the plugin map is null or empty or when appId or appKey
            // is null or blank. The first clause is already covered by the later checks, so the
            // condition comes down to those four cases.
            if (pluginMap != null && pluginMap.isEmpty() || appId.isNullOrBlank() ||
                appKey.isNullOrBlank() || pluginMap == null || pluginMap.isEmpty()
            ) {
                activity.runOnUiThread {
                    notifyInitParamError(sdk)
                }
            } else {
                val sdkPluginManager =
                    SDKPluginManager.getInstance(activity)
                // Unlike the error paths, this call is not wrapped in runOnUiThread.
                sdkPluginManager.initAd(activity, clsdkInitData, AdListenerCallback(sdk))
            }
        }
    }

    override fun onFailure(error: Throwable) {
        activity.runOnUiThread {
            notifyInitFailure(sdk, error)
        }
    }

    private fun notifyInitFailure(sdk: ClSdk, error: Throwable) {
        sdk.isInitSuccess = false
        sdk.initCallBackLister?.onFailure(error.message.toString())
    }

    private fun notifyInitParamError(sdk: ClSdk) {
        sdk.isInitSuccess = false
        sdk.initCallBackLister?.onFailure("初始化失败，参数下发错误")
    }
}
