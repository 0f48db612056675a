/*
 * Fetches one base config entry. fetchData posts the config key, an SDK version and three game
 * values read from the "cl_sdk" preferences. Gson then decodes the reply into ConfigData, whose
 * result is a single Data record. Success and failure go to the caller's callback unchanged.
 */
package com.cl.sdk.bean

import com.cl.sdk.network.NetworkCallback
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import util.SpHelper

data class ConfigData(
    @SerializedName("code")
    val code: Int,
    @SerializedName("result")
    val result: Data,
    @SerializedName("msg")
    val msg: String
) {
    companion object {
        fun fetchData(
            scope: CoroutineScope,
            type: String,
            callback: NetworkCallback<ConfigData>
        ) {
            // Unlike CommentData, the endpoint is fixed here, and Sdk_ver is always sent as "4.0"
            // whatever the caller passes.
            val request = RequestConfig.RequestBuilder()
                .url("https://api.vendor.example/api/open/baseConfig/getBaseConfig")
                .method(HttpMethod.POST)
                .params(
                    mapOf(
                        "configKey" to type,
                        "Sdk_ver" to "4.0",
                        "channel" to SpHelper.getInstance("cl_sdk").getString("cl_game_channel"),
                        "gameSub" to SpHelper.getInstance("cl_sdk").getString("cl_game_sub"),
                        "gameVersionId" to SpHelper.getInstance("cl_sdk").getString("cl_game_ver"),
                    )
                )
                .build()

            val jsonType: Type = TypeToken.getParameterized(ConfigData::class.java, Data::class.java).type
            // Only result and error reach the caller; start and finish keep the interface defaults.
            NetworkManager.sendRequest(scope, request, object : NetworkCallback<ConfigData> {
                override fun onFailure(error: Throwable) {
                    callback.onFailure(error)
                }

                override fun onSuccess(result: ConfigData) {
                    callback.onSuccess(result)
                }
            }, jsonType)
        }
    }
}
