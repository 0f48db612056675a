/*
 * Models the ID verification response and sends the verification request. fetchData reads the
 * saved app code, builds a form POST to the caller's url with the common parameters switched off,
 * and passes it to NetworkManager to be parsed as RealNameData.
 */
package com.cl.sdk.bean

import app.request.BodyType
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import com.cl.sdk.network.NetworkCallback
import kotlinx.coroutines.CoroutineScope
import util.SpHelper

/**
 * 身份证实名核验结果：data.result 为 0 表示一致。
 */
data class RealNameData(
    val code: Int,
    val msg: String,
    val data: DataBean?
) {
    companion object {
        /**
         * 以表单 POST 调用核验接口，AppCode 取自初始化时保存的 real_appcode（请求头 Authorization: APPCODE xxx）。
         * 第三方接口，不附加 SDK 的公共参数（enabled(false)）。
         */
        fun fetchData(
            scope: CoroutineScope,
            url: String,
            params: MutableMap<String, String>,
            callback: NetworkCallback<RealNameData>
        ) {
            // The app code is read on every call, so a value saved later takes effect on the next
            // request.
            val appCode = SpHelper.getInstance("cl_sdk").getString("real_appcode")
            val request = RequestConfig.RequestBuilder()
                .url(url)
                .method(HttpMethod.POST)
                .contentType(BodyType.FORM)
                .enabled(false)
                .params(params)
                .headers(mutableMapOf("Authorization" to "APPCODE $appCode"))
                .build()
            NetworkManager.sendRequest(scope, request, callback, RealNameData::class.java)
        }
    }
}
