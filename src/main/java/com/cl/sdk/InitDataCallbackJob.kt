/*
 * Packs the SDK's ad weights, delays and device-info JSON into InitData and passes that as JSON to
 * the init listener; without a listener nothing is built.
 */
package com.cl.sdk

import com.blankj.utilcode.util.GsonUtils
import com.cl.sdk.bean.InitData

fun initDataCallbackJob(sdk: ClSdk) {
    sdk.initCallBackLister?.run {
        val deviceInfo = GsonUtils.toJson(sdk.deviceInfo)
        val initData = InitData(
            sdk.screenWeight,
            sdk.videoWeight,
            sdk.videoDelayTime,
            sdk.skipScreeWeight,
            sdk.skipVideoWeight,
            sdk.skipDelayTime,
            sdk.returnScreeWeight,
            sdk.returnTime,
            deviceInfo
        )
        val initJson = GsonUtils.toJson(initData)
        this.onSuccess(initJson)
    }
}
