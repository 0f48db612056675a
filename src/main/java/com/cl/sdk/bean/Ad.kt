/*
 * Gson-mapped description of one ad entry: its name, class name, description and version.
 */
package com.cl.sdk.bean

import com.google.gson.annotations.SerializedName

data class Ad(
    @SerializedName("ad_name")
    val ad_name: String,
    @SerializedName("class_name")
    val class_name: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("version")
    val version: String
)
