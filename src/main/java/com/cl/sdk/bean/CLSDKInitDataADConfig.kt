/*
 * Holds the result payload: four nullable ad-slot configs under showAdKey_0 to showAdKey_3, plus
 * an id and several string settings. The last four properties have no @SerializedName, so Gson
 * matches them by their property names.
 */
package com.cl.sdk.bean

import com.google.gson.annotations.SerializedName

data class CLSDKInitDataADConfig(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("showAdKey_0")
    val showAdKey_0: CLSDKInitDataADConfigBean?,
    @SerializedName("showAdKey_1")
    val showAdKey_1: CLSDKInitDataADConfigBean?,
    @SerializedName("showAdKey_2")
    val showAdKey_2: CLSDKInitDataADConfigBean?,
    @SerializedName("showAdKey_3")
    val showAdKey_3: CLSDKInitDataADConfigBean?,
    @SerializedName("wechatAppId")
    val wechatAppId: String = "",

    val checkRealName: String? = "",
    val realNameAppCode: String = "",
    val info: String = "",
    val heartTime: String = "",
)
