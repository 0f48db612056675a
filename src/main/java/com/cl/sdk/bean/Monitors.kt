package com.cl.sdk.bean

/**
 * 监控URL的数据类。
 */
data class Monitors(
    val c: List<String>,
    val s: List<String>
)
