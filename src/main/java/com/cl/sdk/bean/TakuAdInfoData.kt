/*
 * Sends a POST request with caller-supplied parameters and optional token and game-version
 * headers, then hands the parsed TakuAdInfoData to the caller's NetworkCallback through
 * NetworkManager. Because result is declared Any, no specific bean type is imposed on the payload,
 * so callers must inspect its structure themselves.
 */
package com.cl.sdk.bean

import com.cl.sdk.network.NetworkCallback
import com.google.gson.reflect.TypeToken
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import kotlinx.coroutines.CoroutineScope

data class TakuAdInfoData(val code: Int, val msg: String, val result: Any) {
    companion object {
        /**
         * Unlike the other fetchers, the caller supplies the URL; mutableList is a read-only map
         * passed as the request params.
         */
        fun fetchData(
            scope: CoroutineScope,
            url: String,
            mutableList: Map<String, String>,
            token: String,
            gameVersion: String,
            callback: NetworkCallback<TakuAdInfoData>
        ) {

            val request = RequestConfig.RequestBuilder()
                .url(url)
                .method(HttpMethod.POST)
                .params(mutableList)
                .headers(mutableMapOf<String,String>().apply {
                    // An empty token or gameVersion leaves that header out entirely rather than
                    // sending it blank, e.g. token "" with gameVersion "1.0" sends only
                    // game-version.
                    if (token.isNotEmpty()) {
                        put("token", token)
                    }
                    if (gameVersion.isNotEmpty()) {
                        put("game-version", gameVersion)
                    }
                })
                .build()
            //解析类型
            val type =
                TypeToken.getParameterized(TakuAdInfoData::class.java).type
            // The type built above tells NetworkManager what to parse into; the anonymous callback
            // only relays success or failure to the caller unchanged.
            NetworkManager.sendRequest(
                scope,
                request,
                object : NetworkCallback<TakuAdInfoData> {
                    override fun onSuccess(result: TakuAdInfoData) {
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
