/*
 * Models the login response as a numeric code, an optional LoginBean result and a message, and
 * sends the login request. fetchData builds a POST request from the given parameters, passes it to
 * NetworkManager along with a Gson parameterized type, and relays success or failure to the
 * caller's callback unchanged.
 */
package com.cl.sdk.bean

import android.app.Activity
import com.cl.sdk.network.NetworkCallback
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import kotlinx.coroutines.CoroutineScope

/** 登录接口返回数据的结构。 */
data class LoginData(
    @SerializedName("code") val code: Int,
    @SerializedName("result") val result: LoginBean?,
    @SerializedName("msg") val msg: String
) {
    companion object {
        /** 执行登录请求。 */
        fun fetchData(
            scope: CoroutineScope,
            activity: Activity,
            mutableList: Map<String, String>,
            token: String,
            callback: NetworkCallback<LoginData>
        ) {
            // The token header is added only when the token is non-empty, so an empty token sends
            // an empty header map.
            val loginRequest =
                RequestConfig.RequestBuilder()
                    .url("https://api.game.example/api/login/login")
                    .method(HttpMethod.POST)
                    .params(mutableList)
                    .headers(
                        mutableMapOf<String, String>().apply { if (token.isNotEmpty()) put("token", token) }
                    )
                    .build()

            // Builds a parameterized type from LoginData with LoginBean as its argument;
            // sendRequest receives it for parsing the response.
            val loginRawType = TypeToken.getParameterized(LoginData::class.java, LoginBean::class.java).type

            // Each outcome is forwarded as-is to the caller's callback.
            NetworkManager.sendRequest(scope, loginRequest, object : NetworkCallback<LoginData> {
                override fun onSuccess(result: LoginData) {
                    callback.onSuccess(result)
                }

                override fun onFailure(error: Throwable) {
                    callback.onFailure(error)
                }
            }, loginRawType)
        }
    }
}
