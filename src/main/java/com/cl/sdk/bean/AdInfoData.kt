package com.cl.sdk.bean

/**
 * All fields are Strings, including ecpm, so numeric use needs parsing first.
 */
data class AdInfoData(
    val ecpm: String,          // eCPM：每千次展示的收益
    val encEcpmInfo: String,   // 加密后的eCPM信息
    val showId: String,        // 广告展示ID
    val networkPlacementId: String, // 广告网络位ID
    val adsourceId: String,    // 广告源ID
    val placementId: String,   // 广告位ID
    val secretId: String,      // 密钥ID
    val networkName: String,   // 广告网络名称
    val requestId: String      // 请求ID
)
