/*
 * Holds the list of ads together with the game's package, name, version, channel, privacy and
 * user-agreement texts, and a log switch.
 */
package com.cl.sdk.bean

import com.google.gson.annotations.SerializedName

/**
 * Only ad_list names its JSON key explicitly; the other fields map by their own names.
 * news_ad_type is 2 when built in Kotlin without it.
 */
data class AdListBean(
    @SerializedName("ad_list")
    val ad_list: List<Ad>,          // 广告列表
    val game_package: String,       // 游戏包名
    val game_name: String,          // 游戏名称
    val game_ver: String,           // 游戏版本号
    val game_sub: String,
    val channel: String,            // 渠道标识
    val game_privacy: String,       // 隐私政策
    val game_user: String,          // 用户协议
    val news_ad_type: Int = 2,      // 广告类型
    val logcat: Boolean,            // 是否输出日志
)
