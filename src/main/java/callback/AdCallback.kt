/*
 * Receives ad events for show, reward, close and failure, plus the loaded ad info, which may be
 * null, and the device ids.
 */
package callback

import com.cl.sdk.bean.AdInfoData

/**
 * 广告回调，各方法均有空实现，按需覆盖
 */
interface AdCallback {
    fun onAdShow(data: AdInfoData) {}

    /** 获得奖励 */
    fun onAdReward() {}

    fun onAdClosed() {}

    fun onAdShowFailed() {}

    fun onAdInfoLoaded(adInfo: AdInfoData?) {}

    /** 插件取到设备标识 */
    fun onDeviceIdsReady(oaid: String, gaid: String) {}
}
