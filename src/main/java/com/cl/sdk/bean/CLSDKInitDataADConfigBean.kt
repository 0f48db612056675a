/*
 * Describes one ad-slot entry. Every field is a String that defaults to empty, including values
 * that look numeric such as delayTime, screenWeight and videoWeight.
 */
package com.cl.sdk.bean

import com.google.gson.annotations.SerializedName

data class CLSDKInitDataADConfigBean(
    @SerializedName("createTime")
    val createTime: String = "",
    @SerializedName("delayTime")
    val delayTime: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("isDel")
    val isDel: String = "",
    @SerializedName("screenWeight")
    val screenWeight: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("videoWeight")
    val videoWeight: String = "",
)
