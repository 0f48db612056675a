/*
 * Passes the failed response's message to the init listener, if one is set.
 */
package com.cl.sdk

import com.cl.sdk.bean.CLSDKInitData

fun initFailureJob(sdk: ClSdk, clsdkInitData: CLSDKInitData) {
    sdk.initCallBackLister?.apply {
        onFailure(clsdkInitData.msg)
    }
}
