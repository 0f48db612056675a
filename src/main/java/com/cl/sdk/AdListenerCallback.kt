/*
 * Ad event listener for the SDK: show-failure, info-loaded and close events fall through to the
 * interface defaults, while device-ID readiness requests init data and does not use the IDs
 * themselves.
 */
package com.cl.sdk

import com.cl.sdk.bean.AdInfoData
import callback.AdCallback

class AdListenerCallback(private val sdk: ClSdk) : AdCallback {
    override fun onAdShowFailed() {
        super.onAdShowFailed()
    }

    override fun onAdInfoLoaded(adInfo: AdInfoData?) {
        super.onAdInfoLoaded(adInfo)
    }

    override fun onAdClosed() {
        super.onAdClosed()
    }

    override fun onDeviceIdsReady(oaid: String, gaid: String) {
        sdk.requestInitData()
    }


}
