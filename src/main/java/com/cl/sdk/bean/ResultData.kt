package com.cl.sdk.bean

/**
 * 版本更新信息（UpApp.result）。version 为数字版本号的字符串，isForced 为 "1" 时强制更新。
 */
data class ResultData(
    val apkUrl: String,
    val version: String,
    val appName: String,
    val updateRemark: String?,
    val isForced: String
)
