/*
 * Bridges the init request to ClSdk: a success is handed to handleInitSuccess on the calling
 * thread, while a failure is posted to the activity's UI thread before anything is marked or
 * reported.
 */
package com.cl.sdk

import com.cl.sdk.bean.CLSDKInitData
import com.cl.sdk.network.NetworkCallback

/**
 * 初始化回调实现
 */
class InitCallback(private val sdk: ClSdk) : NetworkCallback<CLSDKInitData> {

    override fun onSuccess(result: CLSDKInitData) {
        sdk.handleInitSuccess(result)
    }

    override fun onFailure(error: Throwable) {
        sdk.activity.runOnUiThread {
            reportInitFailure(sdk, error)
        }
    }

    companion object {
        private fun reportInitFailure(sdk: ClSdk, error: Throwable) {
            sdk.isInitSuccess = false
            // A null error message turns into the text "null" here.
            val errorMessage = error.message.toString()
            sdk.initCallBackLister?.onFailure(errorMessage)
        }
    }
}
