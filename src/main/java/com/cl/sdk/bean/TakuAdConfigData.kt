/*
 * Holds a config response: status code, ConfigBean payload and message.
 */
package com.cl.sdk.bean

data class TakuAdConfigData(
    val code: Int,
    val result: ConfigBean,
    val msg: String,
)
