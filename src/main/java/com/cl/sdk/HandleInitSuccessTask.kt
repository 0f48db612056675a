/*
 * Applies the server's init response to the SDK's shared state, then notifies the init listener on
 * the main thread and reports the outcome. A failed response only sets isInitSuccess to false,
 * calls the failure listener and reports. On success it stores the device id, rebuilds device
 * info, copies three ad configs into the SDK's weight and delay fields, and sets up WeChat login
 * and real-name settings. A saved token then marks the user logged in and starts ad config,
 * heartbeat and order payment. The listener sees the new fields because the success callback runs
 * only after all of them are set.
 */
package com.cl.sdk

import app.dialog.WechatLogin
import com.cl.sdk.bean.CLSDKInitData
import com.cl.sdk.plugin.SDKPluginManager
import util.SpHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun handleInitSuccessTask(clsdkInitData: CLSDKInitData, sdk: ClSdk) {
    // Any code other than 200, or a 200 without a result, marks init as failed and notifies the
    // listener on the main thread. It then reports the failure and stops.
    if (clsdkInitData.code != 200 || clsdkInitData.result == null) {
        sdk.isInitSuccess = false
        withContext(Dispatchers.Main){
            initFailureJob(sdk, clsdkInitData)
        }
        sdk.reportData(
            "init",
            "",
            "初始化失败",
            sdk.deviceId.toString() + "_" + SpHelper.getInstance("cl_sdk").getString("gameUserId")
        )
        return
    }
    sdk.isInitSuccess = true
    clsdkInitData.result?.let {
        // The device id goes into the same "cl_sdk" preferences as the token and gameUserId. It is
        // added to device info after that map is rebuilt, so the JSON passed to the listener
        // carries it.
        sdk.deviceId = it.id
        SpHelper.getInstance("cl_sdk").put("device_id", sdk.deviceId)
        sdk.deviceInfo = sdk.getDeviceInfo()
        sdk.deviceInfo.put("id", sdk.deviceId)
        sdk.heartTime = it.heartTime
        it.showAdKey_0?.let { adConfig ->
            sdk.screenWeight = adConfig.screenWeight
            sdk.videoWeight = adConfig.videoWeight
            sdk.videoDelayTime = adConfig.delayTime
        }
        it.showAdKey_1?.let { adConfig ->
            sdk.skipScreeWeight = adConfig.screenWeight
            sdk.skipVideoWeight = adConfig.videoWeight
            sdk.skipDelayTime = adConfig.delayTime
        }
        it.showAdKey_3?.let { adConfig ->
            sdk.returnScreeWeight = adConfig.screenWeight
            sdk.returnVideoWeight = adConfig.videoWeight
            sdk.returnTime = adConfig.delayTime
        }
        WechatLogin.init(sdk.activity, it.wechatAppId)
        // Only the exact string "1" turns the real-name check on; a null value leaves the previous
        // setting unchanged.
        it.checkRealName?.let { it2 -> sdk.isShowRealName = "1" == it2 }
        // Without an app code from the server the built-in one is stored
        if (it.realNameAppCode.isNullOrEmpty()) {
            SpHelper.getInstance("cl_sdk")
                .put("real_appcode", "YOUR_REAL_NAME_APP_CODE")
        } else {
            SpHelper.getInstance("cl_sdk").put("real_appcode", it.realNameAppCode)
        }
    }
    val token = SpHelper.getInstance("cl_sdk").getString("token")
    // The non-null assertion holds because the early return above leaves only responses that have
    // a result.
    sdk.clsdkInitDataADConfig = clsdkInitData.result!!
    sdk.isLogin = !token.isNullOrEmpty()
    if (sdk.isLogin) {
        SDKPluginManager.getInstance(sdk.activity)
            .adShowConfig(sdk.activity, sdk.clsdkInitDataADConfig!!)
        sdk.startHeartbeat()
        sdk.orderPay()
    }
    withContext(Dispatchers.Main) {
        initDataCallbackJob(sdk)
    }
    val token1 = SpHelper.getInstance("cl_sdk").getString("token")
    if (token1.isNotEmpty()) {
        sdk.sentNotification("init", "")
    }
    sdk.reportData("init", "", "初始化成功",
        sdk.deviceId.toString() + "_" + SpHelper.getInstance("cl_sdk").getString("gameUserId"))
    sdk.buglyReport()
}
