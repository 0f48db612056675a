/*
 * Models the server's reply for an ad id lookup as a code, a message and one AdConfigData result.
 * The companion's fetchData builds a POST request and sends it through NetworkManager in the
 * caller's coroutine scope. It then hands the outcome to the caller's callback.
 */
package com.cl.sdk.bean

import com.cl.sdk.network.NetworkCallback
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import kotlinx.coroutines.CoroutineScope

data class AdData(
    @SerializedName("code")
    val code: Int,
    @SerializedName("result")
    val result: AdConfigData,
    @SerializedName("msg")
    val msg: String
) {
    companion object {
        /**
         * The request runs in the caller's scope, and its result reaches the caller only through
         * the callback.
         */
        fun fetchData(
            scope: CoroutineScope,
            token: String,
            callback: NetworkCallback<AdData>
        ) {
            // The token header is put in only when token is non-empty; an empty token sends the
            // request with no headers.
            val request = RequestConfig.RequestBuilder()
                .url("https://sdk-server.example/api/auth/lookAdStats/getAdId")
                .method(HttpMethod.POST)
                .headers(buildMap { if (token.isNotEmpty()) put("token", token) })
                .build()

            // 定义类型
            val type = TypeToken.getParameterized(AdData::class.java, AdConfigData::class.java).type

            // 发送请求，并处理回调
            NetworkManager.sendRequest(scope, request, object : NetworkCallback<AdData> {
                // Results and errors pass straight through to the caller, with no check of code or
                // msg here.
                override fun onSuccess(result: AdData) {
                    callback.onSuccess(result)
                }

                override fun onFailure(error: Throwable) {
                    callback.onFailure(error)
                }
            }, type) // 传递类型信息
        }
    }
}
