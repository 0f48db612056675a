/*
 * Asks a fixed endpoint for app version information, sending a channel and id read from the cl_sdk
 * preferences, and passes the parsed UpApp to the caller's callback. The stored values are read
 * each time fetchData runs, so they must be saved under cl_game_channel and cl_game_ver beforehand
 * for the request to carry them.
 */
package com.cl.sdk.bean

import com.cl.sdk.network.NetworkCallback
import com.google.gson.reflect.TypeToken
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import util.SpHelper
import kotlinx.coroutines.CoroutineScope

data class UpApp(val code: Int, val msg: String, val result: ResultData) {
    companion object {
        fun fetchData(
            scope: CoroutineScope,
            callback: NetworkCallback<UpApp>
        ) {
            // Both params come from SpHelper rather than the caller; the id param takes the value
            // stored under cl_game_ver.
            val request = RequestConfig.RequestBuilder()
                .url("https://www.sdkhost.example/api/open/baseConfig/getAppVersion")
                .params(
                    mapOf(
                        "channel" to SpHelper.getInstance("cl_sdk").getString("cl_game_channel"),
                        "id" to SpHelper.getInstance("cl_sdk").getString("cl_game_ver")
                    )
                )
                .method(HttpMethod.POST)
                .build()
            //解析类型
            val type =
                TypeToken.getParameterized(UpApp::class.java, ResultData::class.java).type
            // The type above asks for an UpApp with a ResultData payload; the wrapper forwards the
            // parsed response or the error unchanged.
            NetworkManager.sendRequest(
                scope,
                request,
                object : NetworkCallback<UpApp> {
                    override fun onSuccess(result: UpApp) {
                        callback.onSuccess(result)
                    }

                    override fun onFailure(error: Throwable) {
                        callback.onFailure(error)
                    }
                },
                type
            )
        }
    }
}
