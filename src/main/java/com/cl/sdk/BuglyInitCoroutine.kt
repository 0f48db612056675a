/*
 * Sets up Bugly crash reporting for the SDK. It tags reports with the game user id, the device id,
 * the channel, the model and the package. It then attaches extra user data read from the "cl_sdk"
 * preferences and from device utilities. The init call runs first so that every later setter acts
 * on a reporter that already exists.
 */
package com.cl.sdk

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.tencent.bugly.crashreport.CrashReport
import util.SpHelper
import device.OaidHelper

/**
 * The calls run one after another on the caller's context, and initCrashReport is given debug mode
 * false.
 */
suspend fun ClSdk.buglyInitCoroutine() {
        // 初始化 Bugly

            CrashReport.initCrashReport(
                activity,
                "YOUR_BUGLY_APP_ID",
                false
            )
            // 设置用户标识
            CrashReport.setUserId(SpHelper.getInstance("cl_sdk").getString("gameUserId"))
            // 设置设备标识
            CrashReport.setDeviceId(activity, deviceId)
            // 设置版本号
            CrashReport.setAppVersion(activity, "sdk-4.0")
            // 设置渠道
            CrashReport.setAppChannel(
                activity,
                SpHelper.getInstance("cl_sdk")
                    .getString(
                        "cl_game_channel",
                        "1"
                    )
            )
            // 获取设备型号
            CrashReport.setDeviceModel(activity, DeviceUtils.getModel())
            CrashReport.setAppPackage(activity, activity.packageName)
            // 设置扩展数据AndroidID
            CrashReport.putUserData(activity, "AndroidID", DeviceUtils.getAndroidID())
            CrashReport.putUserData(activity, "deviceId", deviceId)
            CrashReport.putUserData(activity, "OAID", OaidHelper.getOAID(activity))
            CrashReport.putUserData(activity, "appVersion", AppUtils.getAppVersionName())
            // The SDK version is sent as "4.0" here and as "sdk-4.0" for the app version above.
            CrashReport.putUserData(activity, "sdkVersion", "4.0")
            CrashReport.putUserData(
                activity,
                "userId",
                SpHelper.getInstance("cl_sdk").getString("gameUserId")
            )
            // gameVer and gameSub come straight from preferences with no default given.
            CrashReport.putUserData(
                activity,
                "gameVer",
                SpHelper.getInstance("cl_sdk").getString("cl_game_ver")
            )
            CrashReport.putUserData(
                activity,
                "gameSub",
                SpHelper.getInstance("cl_sdk").getString("cl_game_sub")
            )



}
