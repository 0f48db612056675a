/*
 * Writes a location result into the shared map as locationX (latitude) and locationY (longitude);
 * a null result leaves the map unchanged and errors are only logged.
 */
package com.cl.sdk

import com.blankj.utilcode.util.LogUtils
import com.cl.sdk.bean.LocationBean
import listener.LocationListener

class LocationCallback(

    private val map: MutableMap<String, String>,
    private val sdk: ClSdk
) :LocationListener<LocationBean> {
    override fun onResult(result: LocationBean?) {
        result?.run {
            map["locationX"] = latitude.toString()
            map["locationY"] = longitude.toString()
        }
    }

    override fun onError(e: Throwable) {
        LogUtils.iTag(sdk.TAG, "onError: $e")
    }
}
