/*
 * Holds one config entry from ConfigData.result. Each JSON key matches its property name.
 */
package com.cl.sdk.bean

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("configKey")
    val configKey: String,
    @SerializedName("configValue")
    val configValue: String,
    @SerializedName("name")
    val name: String
)
