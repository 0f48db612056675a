/*
 * Sends a GET to the given URL on the SDK's coroutine scope and hands the string response to
 * GetRequestCallback, which ignores it.
 */
package com.cl.sdk

import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig

fun getRequestTask(sdk: ClSdk, url: String) {
    val config = RequestConfig.RequestBuilder()
        .url(url)
        .method(HttpMethod.GET)
        .enabled(false)
        .build()
    NetworkManager.sendRequest(sdk.scope, config, GetRequestCallback(), String::class.java)
}
