package com.cl.sdk.bean

/**
 * 一个广告位的展示配置（权重与延迟，均为字符串）。
 */
data class ShowAdKey0(
    val screenWeight: String = "",
    val videoWeight: String = "",
    val delayTime: String = ""
)
