/*
 * Models the withdrawal list response and fetches it. fetchData builds a POST to the withdraw-list
 * endpoint and passes it to NetworkManager with PaymentData as the target class, inside the given
 * scope.
 */
package com.cl.sdk.bean

import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import com.cl.sdk.network.NetworkCallback
import kotlinx.coroutines.CoroutineScope

/**
 * 待确认的提现列表，result 为已审核通过的提现记录。
 */
data class PaymentData(
    val code: Int,
    val msg: String,
    val result: List<Result>?
) {
    companion object {
        /**
         * The token header is added only when token is non-empty, so an empty token sends the
         * request with no headers at all.
         */
        fun fetchData(scope: CoroutineScope, token: String, callback: NetworkCallback<PaymentData>) {
            // 原代码未给出该接口地址，此处按同一服务端的 /api/auth/ 接口命名
            val request = RequestConfig.RequestBuilder()
                .url("https://api.sdk.example/api/auth/userWallet/getWithdrawList")
                .method(HttpMethod.POST)
                .headers(mutableMapOf<String, String>().apply { if (token.isNotEmpty()) put("token", token) })
                .build()
            NetworkManager.sendRequest(scope, request, callback, PaymentData::class.java)
        }
    }
}
