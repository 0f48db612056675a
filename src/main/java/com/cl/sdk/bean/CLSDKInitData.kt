/*
 * Wraps the response of a device-upload POST call: a code, a msg and a nullable result config.
 * fetchData builds the request from the caller's parameter map and adds the token header only when
 * a token is given. It sends the request and a Gson Type through NetworkManager in the caller's
 * coroutine scope. The caller sees results only through its callback's onSuccess and onFailure.
 */
package com.cl.sdk.bean

import com.cl.sdk.network.NetworkCallback
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import kotlinx.coroutines.CoroutineScope

data class CLSDKInitData(
    @SerializedName("code")
    val code: Int,
    @SerializedName("result")
    val result: CLSDKInitDataADConfig?,
    @SerializedName("msg")
    val msg: String = ""
) {
    companion object {

        fun fetchData(
            scope: CoroutineScope,
            mutableList: Map<String, String>,
            token: String,
            callback: NetworkCallback<CLSDKInitData>
        ) {
            val request = RequestConfig.RequestBuilder()
                .url("https://www.game.vendor.example/api/open/userDevice/uploadDevice")
                .method(HttpMethod.POST)
                .params(mutableList)
                .headers(buildMap {
                    // An empty token leaves the header map empty, so no "token" header is sent at
                    // all.
                    if (token.isNotEmpty()) {
                        put("token", token)
                    }
                })
                .build()
            // Built from the three bean classes and passed to NetworkManager together with the
            // request.
            val typeToken: Type = TypeToken.getParameterized(
                CLSDKInitData::class.java,
                CLSDKInitDataADConfig::class.java,
                CLSDKInitDataADConfigBean::class.java
            ).type
            NetworkManager.sendRequest(
                scope,
                request,
                // Only success and failure are forwarded; start and finish use the interface defaults
                object : NetworkCallback<CLSDKInitData> {

                    override fun onSuccess(result: CLSDKInitData) {
                        callback.onSuccess(result)
                    }

                    override fun onFailure(error: Throwable) {
                        callback.onFailure(error)
                    }

                },
                typeToken
            )
        }
    }
}
