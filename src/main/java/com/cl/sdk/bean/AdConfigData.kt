/*
 * Gson-mapped ad configuration record: a key and value pair with a name, plus an ad id and a
 * record id.
 */
package com.cl.sdk.bean

import com.google.gson.annotations.SerializedName

data class AdConfigData(
    @SerializedName("configKey")
    val configKey: String,
    @SerializedName("configValue")
    val configValue: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("adId")
    val adId: String,
    @SerializedName("id")
    val id: String
)
