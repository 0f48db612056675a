/*
 * Describes the ad settings carried in TakuAdResult.result. Every field is declared String, so any
 * numeric or flag reading is up to the caller, and Gson can leave a field null when its key is
 * missing despite the non-null type.
 */
package com.cl.sdk.bean

import com.google.gson.annotations.SerializedName

data class TakuAdResultConfigBean(
    @SerializedName("appId")
    val appId: String,
    @SerializedName("appKey")
    val appKey: String,
    @SerializedName("screen")
    val screen: String,
    @SerializedName("video")
    val video: String,
    @SerializedName("sceneId")
    val sceneId: String,
    @SerializedName("adRemark")
    val adRemark: String,
    @SerializedName("closeX")
    val closeX: String,
    @SerializedName("closeY")
    val closeY: String,
    @SerializedName("closeBtn")
    val closeBtn: String,
    @SerializedName("openScreen")
    val openScreen: String,
)
