/*
 * Turns a config value into an ad choice: 1 shows a reward ad, 2 an interstitial, and any other
 * number shows none.
 */
package com.cl.sdk

import core.AdType
import com.cl.sdk.bean.ConfigData
import com.cl.sdk.network.NetworkCallback

/**
 * 配置信息回调实现
 */
class NewsAdTypeCallback(private val sdk: ClSdk) : NetworkCallback<ConfigData> {

    override fun onSuccess(result: ConfigData) {
        result.result?.let { configResult ->
            val advertType = Integer.parseInt(configResult.configValue)
            when (advertType) {
                1 -> {
                    sdk.showAd(AdType.REWARD, "-1")
                }
                2 -> {
                    sdk.showAd(AdType.INTERSTITIAL)
                }
            }
            // Reset only when result is non-null and its value parses as an integer.
            sdk.isNews = 0
        }
    }

    override fun onFailure(error: Throwable) {
        // 配置失败时不显示广告
    }
}
