/*
 * Requests ad configuration by POSTing caller-supplied parameters to a fixed endpoint and delivers
 * the parsed TakuAdResult to the caller's callback. The response carries device identifiers
 * alongside a status code, a message and a TakuAdResultConfigBean payload. Unlike
 * TakuAdInfoData.fetchData, no headers are attached and the caller cannot change the URL.
 */
package com.cl.sdk.bean

import com.cl.sdk.network.NetworkCallback
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Each property maps to the JSON key of the same name; AndroidID has no annotation, so Gson
 * matches it by the property name itself.
 */
data class TakuAdResult(
    val AndroidID: String,
    @SerializedName("GAID")
    val GAID: String,
    @SerializedName("IMEI")
    val IMEI: String,
    @SerializedName("OAID")
    val OAID: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("result")
    val result: TakuAdResultConfigBean,
    @SerializedName("msg")
    val msg: String
) {
    companion object {
        fun fetchData(
            scope: CoroutineScope,
            mutableList: Map<String, String>,
            callback: NetworkCallback<TakuAdResult>
        ) {
            // The endpoint is fixed here, so the parameter map is the only per-call input, sent as
            // the request params.
            val request = RequestConfig.RequestBuilder()
                .url("https://www.sdkhost.example/api/open/baseConfig/getAdConfig")
                .method(HttpMethod.POST)
                .params(mutableList)
                .build()
            //解析类型
            val type =
                TypeToken.getParameterized(
                    TakuAdResult::class.java,
                    TakuAdResultConfigBean::class.java
                ).type

            // Success and failure pass straight through to the caller without this wrapper
            // checking code or msg, so any status handling is left to the caller.
            NetworkManager.sendRequest(
                scope,
                request,
                object : NetworkCallback<TakuAdResult> {
                    override fun onSuccess(result: TakuAdResult) {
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
