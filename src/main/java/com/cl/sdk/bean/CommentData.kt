/*
 * Sends a POST to a caller-supplied endpoint and hands the decoded msg/code reply to the caller's
 * callback. The companion builds the request, adds an optional token header and passes it to
 * NetworkManager with an explicit Gson type for parsing.
 */
package com.cl.sdk.bean

import com.cl.sdk.network.NetworkCallback
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig

data class CommentData(
    val msg: String,
    val code: Int
) {
    companion object {
        fun fetchData(scope: CoroutineScope, api: String, map: Map<String, String>? = null, token: String, callback: NetworkCallback<CommentData>) {
            val builder = RequestConfig.RequestBuilder()
                .url(api)
                .method(HttpMethod.POST)
            // When map is null, params() is never called, so the request carries no caller
            // parameters.
            map?.let { builder.params(it) }
            val hs = mutableMapOf<String, String>().apply {
                // An empty token gives an empty header map rather than a blank "token" header, but
                // headers() is still called.
                if (token.isNotEmpty()) put("token", token)
            }
            builder.headers(hs)
            val request = builder.build()
            // With no type arguments this is just the raw CommentData type.
            val jsonType: Type = TypeToken.getParameterized(CommentData::class.java).type
            // Only result and error reach the caller; start and finish keep the interface defaults.
            NetworkManager.sendRequest(scope, request, object : NetworkCallback<CommentData> {
                override fun onFailure(error: Throwable) {
                    callback.onFailure(error)
                }

                override fun onSuccess(result: CommentData) {
                    callback.onSuccess(result)
                }
            }, jsonType)
        }
    }
}
