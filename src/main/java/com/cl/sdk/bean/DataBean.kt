/*
 * Holds Gson-mapped personal and order fields. Each SerializedName pins the JSON key, so renaming
 * a property leaves parsing unchanged.
 */
package com.cl.sdk.bean

import com.google.gson.annotations.SerializedName

data class DataBean(
    @SerializedName("birthday")
    val birthday: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("orderNo")
    val orderNo: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("result")
    val result: Int,
    @SerializedName("sex")
    val sex: String
)
